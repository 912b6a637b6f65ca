package com.solnonor.in;

import android.app.Activity;

/**
 * The photo editor of a business or profile photo, started with "origin_pic".
 * The first commit only starts this screen and holds none of its code.
 */
public class PhotoEditActivity extends Activity {
}
