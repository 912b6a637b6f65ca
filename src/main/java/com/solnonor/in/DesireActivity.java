package com.solnonor.in;

import android.app.Activity;

/**
 * The cards the signed-in user wants to eat, started from the diary's header.
 * The first commit only starts this screen and holds none of its code.
 */
public class DesireActivity extends Activity {
}
