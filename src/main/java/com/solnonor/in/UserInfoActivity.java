package com.solnonor.in;

import android.app.Activity;

/** The user's profile editor. Its screen is not in this code. */
public class UserInfoActivity extends Activity {
}
