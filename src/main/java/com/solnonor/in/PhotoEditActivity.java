package com.solnonor.in;

import android.app.Activity;

/**
 * The photo editor of a business or profile photo, opened with the extra "origin_pic". Its screen
 * is not in this code.
 */
public class PhotoEditActivity extends Activity {
}
