package com.solnonor.in;

import android.app.Activity;

/**
 * A chat with one user, started with "userId" (a String), "username", "avatar" and "chatType" (1 single chat).
 * The first commit only starts this screen and holds none of its code.
 */
public class ChatActivity extends Activity {
}
