package com.solnonor.in;

import android.app.Activity;

/**
 * The invitation of friends to the app, started from the friends list.
 */
public class InviteFriendActivity extends Activity {
}
