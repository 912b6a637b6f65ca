package com.solnonor.in;

import android.app.Activity;

/**
 * The search by keyword.
 */
public class SearchRestActivityV2 extends Activity {
}
