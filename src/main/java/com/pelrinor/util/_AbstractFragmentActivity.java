/*
 * Sets up the shared helpers in onCreate, after ResourceTaker.init, and reports resume and pause
 * to the analytics agent. The loading dialog here is always non-cancelable and shows the standard
 * loading text.
 */
package com.pelrinor.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.solnonor.in.R;
import com.solnonor.in.taker.ResourceTaker;
import com.umeng.analytics.MobclickAgent;

/** Base of the screens that host support fragments; the same helpers as _AbstractActivity. */
public abstract class _AbstractFragmentActivity extends FragmentActivity {

	protected PelrinorQuery cQuery;
	protected AQuery aQuery;
	protected SharedPreferences sharedPreferences;
	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceTaker.init(this);
		sharedPreferences = getSharedPreferences("DishCamera", MODE_PRIVATE);
		cQuery = new PelrinorQuery(this);
		aQuery = new AQuery(this);
		// showLoadingDialog needs onCreate to have run first; hideLoadingDialog can be called
		// before that.
		loading = new LoadingDialog(this);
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

	public void showLoadingDialog() {
		loading.show(false, getString(R.string.loading));
	}

	public void hideLoadingDialog() {
		if (loading != null) {
			loading.hide();
		}
	}

	public void UmengLog(String eventId) {
		MobclickAgent.onEvent(this, eventId);
	}

	/**
	 * For example, 150 experience passes the thresholds 0, 50 and 150 and stops at 300, which
	 * gives level 3.
	 */
	public int checkUserLevel(int exp) {
		return UserLevel.of(exp);
	}
}
