package com.solnonor.in.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.solnonor.in.R;

/**
 * A list whose rows tagged {@code true} swipe open to the left to show their delete button
 * (message_del_btn); one row is open at a time, and {@link #hidetExtra()} closes it.
 */
public class SwipListView extends ListView {

	private final int touchSlop;
	private float downX;
	private float downY;
	private View downRow;
	private View openExtra;

	public SwipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			int position = pointToPosition((int) downX, (int) downY);
			downRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (downRow != null && Boolean.TRUE.equals(downRow.getTag()) && -dx > touchSlop
					&& Math.abs(dx) > Math.abs(event.getY() - downY)) {
				View extra = downRow.findViewById(R.id.message_del_btn);
				if (extra != openExtra) {
					hidetExtra();
					openExtra = extra;
					extra.setVisibility(VISIBLE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** Closes the row swiped open, if any. */
	public void hidetExtra() {
		if (openExtra != null) {
			openExtra.setVisibility(GONE);
			openExtra = null;
		}
	}
}
