package com.solnonor.in;

import android.app.Activity;

/**
 * The list of the events, started from the mine tab.
 * The first commit only starts this screen and holds none of its code.
 */
public class EventListActivity extends Activity {
}
