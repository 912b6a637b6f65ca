package com.pelrinor.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/** A support fragment that talks to its host screen through {@link FragmentCallback}. */
public class BaseFragment extends Fragment {

	protected FragmentCallback mCallback;

	/** What a host activity does for its fragments. */
	public interface FragmentCallback {

		/** The app's "DishCamera" preferences. */
		SharedPreferences getSharedPreferences();

		void switchContent(Fragment fragment);

		void toggleSlidingMenu();

		void refreshMessages();

		boolean checkLogin();

		void setSearchTAG();

		void showLoadingDialog();

		void hideLoadingDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCallback) {
			mCallback = (FragmentCallback) activity;
		}
	}
}
