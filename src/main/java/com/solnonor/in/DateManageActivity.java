package com.solnonor.in;

import android.app.Activity;

/**
 * The sign-ups of one of the user's dinner dates, started with "DateId", "AllRegistration" and "fromPush".
 */
public class DateManageActivity extends Activity {
}
