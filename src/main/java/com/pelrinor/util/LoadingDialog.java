/*
 * Keeps one ProgressDialog per activity, created on the first show and reused after that. Showing
 * again while it is up only updates its message and its cancelable flag.
 */
package com.pelrinor.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** The modal loading dialog that the activity bases show and hide for their screens. */
class LoadingDialog {

	private final Activity activity;
	private ProgressDialog dialog;

	LoadingDialog(Activity activity) {
		this.activity = activity;
	}

	void show(boolean cancelable, CharSequence text) {
		// A finishing activity gets no dialog at all.
		if (activity.isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
		}
		dialog.setCancelable(cancelable);
		dialog.setMessage(text);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	void setText(String text) {
		if (dialog != null) {
			dialog.setMessage(text);
		}
	}

	void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
