package com.solnonor.in;

import android.app.Activity;

/**
 * The cards the signed-in user wants to eat, started from the diary's header.
 */
public class DesireActivity extends Activity {
}
