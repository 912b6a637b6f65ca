package com.solnonor.in;

import android.app.Activity;

/**
 * The camera screen that the photo editor goes back to.
 * The first commit only starts this screen and holds none of its code.
 */
public class CaptureActivity extends Activity {
}
