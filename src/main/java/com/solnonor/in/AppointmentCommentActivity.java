package com.solnonor.in;

import android.app.Activity;

/**
 * The comments of a dinner date, started with "DateId".
 * The first commit only starts this screen and holds none of its code.
 */
public class AppointmentCommentActivity extends Activity {
}
