package com.lorvirex.common.base;

import android.content.Intent;

/**
 * Stand-in for the marketing SDK's host activity (no registry serves it): only the interface of the
 * screens it hosts, which get its lifecycle calls.
 */
public class MWActivity {

	public interface AdActivityImplementation {
		void onCreate();

		void onNewIntent(Intent intent);

		void onActivityResult(int requestCode, int resultCode, Intent data);

		void onBackPressed();

		void onRestart();

		void onPause();

		void onResume();

		void onDestroy();
	}
}
