package com.solnonor.in;

import android.app.Activity;

/**
 * The search for users by phone number, started from the add-friend screen, the friends list
 * and the mine tab.
 */
public class SearchPhoneActivity extends Activity {
}
