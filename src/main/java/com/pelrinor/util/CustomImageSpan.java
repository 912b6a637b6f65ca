package com.pelrinor.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emotion picture in a text. Besides ImageSpan's bottom and baseline alignments it takes
 * ALIGN_CENTER (2), which centres the picture on the line's text. The caller has already sized the
 * drawable from the screen width.
 */
public class CustomImageSpan extends ImageSpan {

	public static final int ALIGN_CENTER = 2;

	private final int align;

	public CustomImageSpan(Drawable drawable, int align, int screenWidth) {
		super(drawable, align == ALIGN_CENTER ? ALIGN_BOTTOM : align);
		this.align = align;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		if (align != ALIGN_CENTER) {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			return;
		}
		Drawable drawable = getDrawable();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// The middle of the text is halfway between its ascent and descent around the baseline y.
		int middle = y + (metrics.descent + metrics.ascent) / 2;
		canvas.save();
		canvas.translate(x, middle - drawable.getBounds().height() / 2);
		drawable.draw(canvas);
		canvas.restore();
	}
}
