package com.solnonor.in;

import android.app.Activity;

/**
 * The text tag input: the photo editor starts it for result 129 and reads the text from the
 * extra "textvalue".
 */
public class PhotoTagEditActivity extends Activity {
}
