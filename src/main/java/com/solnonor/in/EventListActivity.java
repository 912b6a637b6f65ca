package com.solnonor.in;

import android.app.Activity;

/**
 * The list of the events, started from the mine tab.
 */
public class EventListActivity extends Activity {
}
