package com.solnonor.in.tools.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square crop window (the whole view, as wide as it is tall) over a picture that the user drags
 * and pinches. The picture always covers the window when it is large enough; a smaller one is
 * centred.
 */
public class CropImageView extends View {

	private static final float MAX_SCALE = 3f;

	private Drawable drawable;
	private int drawableWidth, drawableHeight;
	private float scale = 1f, left, top;
	private float lastX, lastY, lastSpan;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows a picture at the given size, unzoomed and centred. */
	public void setDrawable(Drawable drawable, int width, int height) {
		this.drawable = drawable;
		drawableWidth = width;
		drawableHeight = height;
		drawable.setBounds(0, 0, width, height);
		scale = 1f;
		left = (getWidth() - width) / 2f;
		top = (getHeight() - height) / 2f;
		clamp();
		invalidate();
	}

	/**
	 * {zoom (1 = as given), x, y}: where the window's corner lies in the picture as shown, in view
	 * pixels.
	 */
	public Float[] getCropImageDate() {
		return new Float[] { scale, -left, -top };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (drawable != null) {
			setDrawable(drawable, drawableWidth, drawableHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable != null) {
			canvas.save();
			canvas.translate(left, top);
			canvas.scale(scale, scale);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			lastSpan = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && lastSpan > 0) {
				float span = span(event);
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * span / lastSpan));
				left = getWidth() / 2f - (getWidth() / 2f - left) * newScale / scale;
				top = getHeight() / 2f - (getHeight() / 2f - top) * newScale / scale;
				scale = newScale;
				lastSpan = span;
			} else {
				left += event.getX() - lastX;
				top += event.getY() - lastY;
			}
			clamp();
			invalidate();
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/** Keeps the window inside the picture along each side where the picture is the larger. */
	private void clamp() {
		left = clamp(left, drawableWidth * scale, getWidth());
		top = clamp(top, drawableHeight * scale, getHeight());
	}

	private static float clamp(float offset, float shown, int window) {
		if (shown <= window) {
			return (window - shown) / 2f;
		}
		return Math.max(window - shown, Math.min(0f, offset));
	}
}
