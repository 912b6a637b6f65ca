/*
 * Builds a title-less dialog in code, with a centred message above a row of buttons. The content
 * and button setters return this, so calls chain before show. Each button setter, first or second,
 * adds one more button to the row, so buttons appear in the order the setters are called.
 */
package com.pelrinor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal dialog with a message and one or two buttons; a button closes the dialog, then runs its
 * listener.
 */
public class CustomPopupDialog {

	private final Context context;
	private final Dialog dialog;
	private final TextView content;
	private final LinearLayout buttons;

	public CustomPopupDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		content = new TextView(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(0, 0, 0, 30);
		buttons = new LinearLayout(context);
		root.addView(content);
		root.addView(buttons);
		dialog.setContentView(root);
	}

	public CustomPopupDialog setContent(String text) {
		content.setText(text);
		return this;
	}

	/**
	 * Looks up the string resource through the context kept from construction, then goes through
	 * the text setter.
	 */
	public CustomPopupDialog setContent(int textId) {
		return setContent(context.getString(textId));
	}

	public CustomPopupDialog setFirstButton(String text, View.OnClickListener listener) {
		return addButton(text, listener);
	}

	public CustomPopupDialog setFirstButton(int textId, View.OnClickListener listener) {
		return addButton(context.getString(textId), listener);
	}

	public CustomPopupDialog setSecondButton(String text, View.OnClickListener listener) {
		return addButton(text, listener);
	}

	public CustomPopupDialog setSecondButton(int textId, View.OnClickListener listener) {
		return addButton(context.getString(textId), listener);
	}

	/**
	 * Wraps the caller's listener so every tap dismisses the dialog first; a null listener gives a
	 * button that only closes the dialog.
	 */
	private CustomPopupDialog addButton(String text, final View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// Width 0 with weight 1 gives every added button an equal share of the row: two buttons
		// take half each.
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return this;
	}

	/** Whether back or a touch outside closes the dialog. */
	public CustomPopupDialog setCancel(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
