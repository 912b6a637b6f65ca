/*
 * Builds a title-less dialog in code: a title line, a text box for the request message, and a row
 * with cancel and send buttons. The send handler reads the box only when it is tapped, so the
 * listener gets whatever was typed at that moment, an empty string included.
 */
package com.pelrinor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonor.in.R;

/**
 * Asks for the message that goes with a friend request; sending closes the popup and hands the
 * message to the listener, cancelling just closes it.
 */
public class CustomFriendAuthPopup {

	public interface onSendClickListener {
		void onSendClick(String msg);
	}

	private final Dialog dialog;

	public CustomFriendAuthPopup(Context context, final onSendClickListener listener) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		TextView title = new TextView(context);
		title.setText(R.string.friend_auth_title);
		final EditText message = new EditText(context);
		message.setHint(R.string.friend_auth_hint);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(R.string.text_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button send = new Button(context);
		send.setText(R.string.friend_auth_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, so a listener that opens another
				// screen or fails still leaves this popup closed.
				dialog.dismiss();
				listener.onSendClick(message.getText().toString());
			}
		});
		// Width 0 with weight 1 on both buttons splits the row into two equal halves, however long
		// the labels are.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, half);
		buttons.addView(send, half);
		root.addView(title);
		root.addView(message);
		root.addView(buttons);
		dialog.setContentView(root);
	}

	public void show() {
		dialog.show();
	}
}
