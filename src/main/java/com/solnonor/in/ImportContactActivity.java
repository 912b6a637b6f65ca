package com.solnonor.in;

import android.app.Activity;

/**
 * The import of the phone's contacts, started from the add-friend screen with "fromNewFriend".
 * The first commit only starts this screen and holds none of its code.
 */
public class ImportContactActivity extends Activity {
}
