package com.solnonor.in;

import android.app.Activity;

/**
 * The sign-ups of one of the user's dinner dates, started with "DateId", "AllRegistration" and "fromPush".
 * The first commit only starts this screen and holds none of its code.
 */
public class DateManageActivity extends Activity {
}
