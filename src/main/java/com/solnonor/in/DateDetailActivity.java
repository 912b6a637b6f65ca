package com.solnonor.in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A dinner date, started with "DateId" (and "fromPush" from a push).
 * The first commit only starts this screen and holds none of its code. It answers the date list
 * with result 120 and "ischange": nothing here changes the date.
 */
public class DateDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(120, new Intent().putExtra("ischange", false));
	}
}
