package com.solnonor.in;

import android.app.Activity;

/**
 * A user's diary, started with "user_id", "user_name" and "fromDiary".
 * The first commit only starts this screen and holds none of its code.
 */
public class DiaryActivity extends Activity {
}
