package com.solnonor.in;

import android.app.Activity;

/**
 * The signed-in user's own dinner dates, started from the dates list and the mine tab.
 * The first commit only starts this screen and holds none of its code.
 */
public class MyDateListActivity extends Activity {
}
