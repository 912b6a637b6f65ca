package com.solnonor.in;

import android.app.Activity;

/**
 * The invitation of friends to the app, started from the friends list.
 * The first commit only starts this screen and holds none of its code.
 */
public class InviteFriendActivity extends Activity {
}
