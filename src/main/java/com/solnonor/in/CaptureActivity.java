package com.solnonor.in;

import android.app.Activity;

/** The camera screen that the photo editor goes back to. Its screen is not in this code. */
public class CaptureActivity extends Activity {
}
