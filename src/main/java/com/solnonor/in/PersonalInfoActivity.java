package com.solnonor.in;

import android.app.Activity;

/**
 * The signed-in user's basic information, started from the mine tab.
 * The first commit only starts this screen and holds none of its code.
 */
public class PersonalInfoActivity extends Activity {
}
