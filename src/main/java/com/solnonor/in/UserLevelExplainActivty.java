package com.solnonor.in;

import android.app.Activity;

/**
 * The explanation of the user levels, started from the mine tab's level label.
 */
public class UserLevelExplainActivty extends Activity {
}
