package com.solnonor.in;

import android.app.Activity;

/**
 * A dinner date, started with "DateId" (and "fromPush" from a push).
 */
public class DateDetailActivity extends Activity {
}
