package com.solnonor.in;

import android.app.Activity;

/**
 * The place picker of a post: the photo editor starts it for result 128 and reads the place it
 * leaves in ResourceTaker.checkList.
 */
public class PoiChoiceActivity extends Activity {
}
