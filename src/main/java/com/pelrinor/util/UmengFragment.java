package com.pelrinor.util;

import android.app.Activity;

import com.androidquery.AQuery;
import com.solnonor.in.taker.ResourceTaker;
import com.umeng.analytics.MobclickAgent;

/** Base of the main screen's tabs: query helpers, the data layer, analytics and the user level. */
public class UmengFragment extends BaseFragment {

	/** When each feed was last fetched from the server, in ms; kept across tab switches. */
	protected static long[] lastRefreshTime = new long[1];

	protected PelrinorQuery cQuery;
	protected AQuery aQuery;
	protected ResourceTaker taker;
	protected long lastLocationUpdateTime;

	public UmengFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		taker = new ResourceTaker(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	protected void UmengLog(String eventId) {
		MobclickAgent.onEvent(getActivity(), eventId);
	}

	protected int checkUserLevel(int exp) {
		return UserLevel.of(exp);
	}
}
