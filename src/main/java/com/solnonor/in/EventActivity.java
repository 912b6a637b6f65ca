package com.solnonor.in;

import android.app.Activity;

/**
 * An event's web page, started with "type", "url" and "eventid".
 * The first commit only starts this screen and holds none of its code.
 */
public class EventActivity extends Activity {
}
