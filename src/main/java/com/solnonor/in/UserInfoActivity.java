package com.solnonor.in;

import android.app.Activity;

/**
 * The user's profile editor.
 */
public class UserInfoActivity extends Activity {
}
