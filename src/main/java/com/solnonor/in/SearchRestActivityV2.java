package com.solnonor.in;

import android.app.Activity;

/**
 * The search by keyword.
 * The first commit only starts this screen and holds none of its code.
 */
public class SearchRestActivityV2 extends Activity {
}
