package com.solnonor.in;

import android.app.Activity;

/**
 * One card with all its likes and comments, started with "card_id" and "user_id".
 * The first commit only starts this screen and holds none of its code.
 */
public class PostDetailActivity extends Activity {
}
