package com.solnonor.in;

import android.app.Activity;

/**
 * The cards of a topic tag, started with "key", "appointment_id", "fromDate" and "fromPush".
 */
public class TagDetialActivity extends Activity {
}
