package com.solnonor.in;

import android.app.Activity;

/**
 * The user's imported phone contacts, started from the add-friend screen with "fromNewFriend".
 */
public class ContactListActivity extends Activity {
}
