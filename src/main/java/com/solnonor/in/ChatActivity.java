package com.solnonor.in;

import android.app.Activity;

/**
 * A chat with one user, started with "userId" (a String), "username", "avatar" and "chatType" (1 single chat).
 */
public class ChatActivity extends Activity {
}
