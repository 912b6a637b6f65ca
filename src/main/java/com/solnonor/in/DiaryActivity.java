package com.solnonor.in;

import android.app.Activity;

/**
 * A user's diary, started with "user_id", "user_name" and "fromDiary".
 */
public class DiaryActivity extends Activity {
}
