package com.solnonor.in;

import android.app.Activity;

/**
 * The explanation of the user levels, started from the mine tab's level label.
 * The first commit only starts this screen and holds none of its code.
 */
public class UserLevelExplainActivty extends Activity {
}
