/*
 * Wraps a title-less Dialog whose only content is a ListView. The caller passes the list's adapter
 * through the chainable adapter call and then calls show; a touch outside the dialog closes it, as
 * dismiss does.
 */
package com.pelrinor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A small dialog holding a list of actions, e.g. "复制" on a long-pressed comment. */
public class CustomCopyPopupList {

	private final Dialog dialog;
	private final ListView list;

	public CustomCopyPopupList(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		list = new ListView(context);
		dialog.setContentView(list);
	}

	/**
	 * Returns this, so the adapter can be set in the same expression that builds the popup.
	 */
	public CustomCopyPopupList adapter(ListAdapter adapter) {
		list.setAdapter(adapter);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
