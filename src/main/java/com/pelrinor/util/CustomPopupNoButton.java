/*
 * Builds a title-less, centred dialog with an icon, a main text and an optional second line. Style
 * 0 shows the second line from the start. The one-argument constructor uses style 1, which hides
 * that line until the two-text setContent makes it visible. show(millis) opens the dialog and
 * posts a delayed close. Every close, whether by that timer, by dismiss or by the back key, goes
 * through the dismiss listener set in the constructor.
 */
package com.pelrinor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A toast-like popup with an icon and a text (or a title and a second line in style 0) that closes
 * itself after the time given to show, then tells its listener.
 */
public class CustomPopupNoButton {

	public interface CustomPopupListener {
		void onDismiss();
	}

	private final Context context;
	private final Dialog dialog;
	private final ImageView icon;
	private final TextView content;
	private final TextView subContent;
	private CustomPopupListener listener;

	public CustomPopupNoButton(Context context) {
		this(context, 1);
	}

	public CustomPopupNoButton(Context context, int style) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(40, 40, 40, 40);
		icon = new ImageView(context);
		content = new TextView(context);
		subContent = new TextView(context);
		subContent.setVisibility(style == 0 ? TextView.VISIBLE : TextView.GONE);
		root.addView(icon);
		root.addView(content);
		root.addView(subContent);
		dialog.setContentView(root);
		// The listener field is read when the dialog closes, not when this is set up, so
		// setListener works at any time before the close.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}

	public CustomPopupNoButton setContent(String text) {
		content.setText(text);
		return this;
	}

	public CustomPopupNoButton setContent(int textId) {
		return setContent(context.getString(textId));
	}

	public CustomPopupNoButton setContent(String title, String sub) {
		subContent.setText(sub);
		subContent.setVisibility(TextView.VISIBLE);
		return setContent(title);
	}

	public CustomPopupNoButton setIcon(int drawableId) {
		icon.setImageResource(drawableId);
		return this;
	}

	public CustomPopupNoButton setListener(CustomPopupListener listener) {
		this.listener = listener;
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void show(long millis) {
		dialog.show();
		// Handler() binds to the looper of the calling thread, so show must be called on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The timer does not close the dialog again if it was already dismissed before the
				// delay ran out.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, millis);
	}
}
