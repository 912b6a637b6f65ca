package com.solnonor.in;

import android.app.Activity;

/**
 * The cards of a topic tag, started with "key", "appointment_id", "fromDate" and "fromPush".
 * The first commit only starts this screen and holds none of its code.
 */
public class TagDetialActivity extends Activity {
}
