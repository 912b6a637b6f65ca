package com.solnonor.in;

import android.app.Activity;

/**
 * The recommendations a push of msg_type "rcd" opens, started with "fromPush".
 * The first commit only starts this screen and holds none of its code.
 */
public class RecommendActivity extends Activity {
}
