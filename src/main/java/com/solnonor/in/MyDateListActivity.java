package com.solnonor.in;

import android.app.Activity;

/**
 * The signed-in user's own dinner dates, started from the dates list and the mine tab.
 */
public class MyDateListActivity extends Activity {
}
