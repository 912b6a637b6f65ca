/*
 * Slots have equal heights, both to place each text and to map a finger's y to one. The last
 * reported index survives across touch events and is cleared on release or cancel, so a new touch
 * always reports its first text.
 */
package com.solnonor.in.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a grouped list: draws its texts top to bottom in equal slots and, while
 * touched, tells its listener the text under the finger each time that text changes.
 */
public class ListSideBar extends View {

	public interface OnLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private String[] sideTexts = new String[0];
	private OnLetterChangedListener listener;
	private int touched = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#888888"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setSideTexts(String[] texts) {
		sideTexts = texts;
		invalidate();
	}

	public void setOnLetterChangedListener(OnLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sideTexts.length == 0) {
			return;
		}
		// With height 260 and 26 texts each slot is 10 px; the baseline sits half the text size
		// below the slot's centre, so a 12 px text in slot 0 lands at 11.
		float slot = (float) getHeight() / sideTexts.length;
		for (int i = 0; i < sideTexts.length; i++) {
			canvas.drawText(sideTexts[i], getWidth() / 2f, slot * i + (slot + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			return true;
		}
		if (sideTexts.length > 0 && getHeight() > 0) {
			// y 130 on a 260 px bar with 26 texts gives index 13; a finger dragged beyond either
			// end is clamped to the first or last text.
			int index = Math.max(0, Math.min(sideTexts.length - 1, (int) (event.getY() / getHeight() * sideTexts.length)));
			if (index != touched) {
				touched = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(sideTexts[index]);
				}
			}
		}
		return true;
	}
}
