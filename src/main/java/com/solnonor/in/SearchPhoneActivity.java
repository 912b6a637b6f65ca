package com.solnonor.in;

import android.app.Activity;

/**
 * The search for users by phone number, started from the add-friend screen, the friends list
 * and the mine tab.
 * The first commit only starts this screen and holds none of its code.
 */
public class SearchPhoneActivity extends Activity {
}
