package com.solnonor.in;

import android.app.Activity;

/**
 * The photo editor of a business or profile photo, started with "origin_pic".
 */
public class PhotoEditActivity extends Activity {
}
