package com.solnonor.in;

import android.app.Activity;

/**
 * The restaurants the signed-in user collected, started from the diary's header.
 */
public class DiaryCollectionActivity extends Activity {
}
