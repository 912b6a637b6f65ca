package com.solnonor.in;

import android.app.Activity;

/**
 * The card editor of several photos: started from the photo picker, the album and the photo
 * editor.
 */
public class CardEditActivity extends Activity {
}
