package com.solnonor.in;

import android.app.Activity;

/**
 * One card with all its likes and comments, started with "card_id" and "user_id".
 */
public class PostDetailActivity extends Activity {
}
