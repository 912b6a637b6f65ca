/*
 * Runs ResourceTaker.init once the platform's onCreate is done, and reports resume and pause to
 * the analytics agent. The preferences and query fields are never assigned here, so a subclass
 * must set them before it uses them.
 */
package com.pelrinor.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.solnonor.in.taker.ResourceTaker;
import com.umeng.analytics.MobclickAgent;

/** Base of the launch screen, which sets its own preferences and query. */
public abstract class _AbstractHomeActivity extends Activity {

	protected SharedPreferences sharedPreferences;
	protected AQuery aQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceTaker.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
