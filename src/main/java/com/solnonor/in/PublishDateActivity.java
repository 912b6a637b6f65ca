package com.solnonor.in;

import android.app.Activity;

/**
 * The publishing of a new dinner date, started from the dates list.
 * The first commit only starts this screen and holds none of its code.
 */
public class PublishDateActivity extends Activity {
}
