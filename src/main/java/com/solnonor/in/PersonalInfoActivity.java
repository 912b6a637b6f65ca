package com.solnonor.in;

import android.app.Activity;

/**
 * The signed-in user's basic information, started from the mine tab.
 */
public class PersonalInfoActivity extends Activity {
}
