package com.solnonor.in;

import android.app.Activity;

/**
 * The link card (share index 11), started by ShareCardActivityV2/V3 with the same extras as
 * ShareCardTagActivity. The first commit only starts this screen and holds none of its code.
 */
public class ShareSaveActivity extends Activity {
}
