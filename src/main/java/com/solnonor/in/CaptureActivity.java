package com.solnonor.in;

import android.app.Activity;

/**
 * The camera screen that the photo editor goes back to.
 */
public class CaptureActivity extends Activity {
}
