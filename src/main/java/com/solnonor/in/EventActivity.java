package com.solnonor.in;

import android.app.Activity;

/**
 * An event's web page, started with "type", "url" and "eventid".
 */
public class EventActivity extends Activity {
}
