package com.solnonor.in;

import android.app.Activity;

/**
 * The link card (share index 11), started by ShareCardActivityV2/V3 with the same extras as
 * ShareCardTagActivity.
 */
public class ShareSaveActivity extends Activity {
}
