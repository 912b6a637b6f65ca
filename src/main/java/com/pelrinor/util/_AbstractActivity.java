package com.pelrinor.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.solnonor.in.R;
import com.solnonor.in.taker.ResourceTaker;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: the query helpers, the "DishCamera" preferences, the loading dialog,
 * the login check, analytics and the user level.
 */
public abstract class _AbstractActivity extends Activity {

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
		showLoadingDialog(false);
	}

	public void showLoadingDialog(boolean cancelable) {
		loading.show(cancelable, getString(R.string.loading));
	}

	public void showLoadingDialog(int textId) {
		loading.show(false, getString(textId));
	}

	public void setLoadingText(String text) {
		loading.setText(text);
	}

	public void hideLoadingDialog() {
		if (loading != null) {
			loading.hide();
		}
	}

	/** Whether a user is signed in; there is no sign-in screen to send the others to. */
	public boolean checkLogin() {
		return ResourceTaker.isLoggedIn();
	}

	public void UmengLog(String eventId) {
		MobclickAgent.onEvent(this, eventId);
	}

	public int checkUserLevel(int exp) {
		return UserLevel.of(exp);
	}
}
