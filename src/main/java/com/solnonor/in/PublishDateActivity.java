package com.solnonor.in;

import android.app.Activity;

/**
 * The publishing of a new dinner date, started from the dates list.
 */
public class PublishDateActivity extends Activity {
}
