package com.solnonor.in;

import android.app.Activity;

/**
 * The restaurants the signed-in user collected, started from the diary's header.
 * The first commit only starts this screen and holds none of its code.
 */
public class DiaryCollectionActivity extends Activity {
}
