package com.solnonor.in;

import android.app.Activity;

/**
 * The user's profile editor.
 * The first commit only starts this screen and holds none of its code.
 */
public class UserInfoActivity extends Activity {
}
