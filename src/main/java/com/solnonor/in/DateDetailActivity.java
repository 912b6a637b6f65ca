package com.solnonor.in;

import android.app.Activity;

/**
 * A dinner date, started with "DateId" (and "fromPush" from a push).
 * The first commit only starts this screen and holds none of its code.
 */
public class DateDetailActivity extends Activity {
}
