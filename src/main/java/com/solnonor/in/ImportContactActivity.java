package com.solnonor.in;

import android.app.Activity;

/**
 * The import of the phone's contacts, started from the add-friend screen with "fromNewFriend".
 */
public class ImportContactActivity extends Activity {
}
