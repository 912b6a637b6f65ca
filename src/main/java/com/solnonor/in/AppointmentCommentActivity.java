package com.solnonor.in;

import android.app.Activity;

/**
 * The comments of a dinner date, started with "DateId".
 */
public class AppointmentCommentActivity extends Activity {
}
