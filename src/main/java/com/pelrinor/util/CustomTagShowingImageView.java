package com.pelrinor.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnonor.in.data.PostTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A dish photo with its tags drawn over it. A tag is a dot at its position with a label beside it
 * (to the left of the dot when rotated); 101 text, 102 price and 103 location tags differ in colour.
 * Tags show only once the photo has loaded; setTagsAutoShowing fades them in, a tap may toggle them.
 */
public class CustomTagShowingImageView extends ImageView {

	private static class Tag {
		Rect position;
		String text;
		int type;
		boolean rotated;
	}

	private final List<Tag> tags = new ArrayList<Tag>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showTags;
	private boolean imageLoaded;
	private boolean imageAnimation = true;
	private int tagAlpha = 255;
	private ValueAnimator fade;

	public CustomTagShowingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The restaurant the photo was taken at: the feed hands it on, and nothing here reads it. */
	public void setRestPoi(String poiId) {
	}

	public void setImageLoaded(boolean loaded) {
		imageLoaded = loaded;
		invalidate();
	}

	/** Whether setTagsAutoShowing fades the tags in (true by default) or shows them at once. */
	public void setImageAnimetion(boolean animate) {
		imageAnimation = animate;
	}

	public void addTag(Rect position, String text, Integer type, Boolean rotated) {
		Tag tag = new Tag();
		tag.position = position;
		tag.text = text == null ? "" : text;
		tag.type = type == null ? PostTag.NORMAL : type;
		tag.rotated = rotated != null && rotated;
		tags.add(tag);
		invalidate();
	}

	public void removeAllTags() {
		tags.clear();
		invalidate();
	}

	public boolean getShowTags() {
		return showTags;
	}

	public void setShowTags(boolean show) {
		stopFade();
		showTags = show;
		tagAlpha = 255;
		invalidate();
	}

	public void hideTagsAtOnce() {
		setShowTags(false);
	}

	/** Shows the tags once the photo is in, fading them in unless animation is off. */
	public void setTagsAutoShowing() {
		setShowTags(true);
		if (imageAnimation) {
			fade = ValueAnimator.ofInt(0, 255).setDuration(500);
			fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					tagAlpha = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			fade.start();
		}
	}

	private void stopFade() {
		if (fade != null) {
			fade.cancel();
			fade = null;
		}
	}

	/** The label colour of a tag type, here and in the tag editor (CustomTagImageView). */
	static int labelColor(int type) {
		return type == PostTag.PRICE ? 0xCCEA5B44 : type == PostTag.LOCATION ? 0xCC2F6FA8 : 0xCC000000;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showTags || !imageLoaded) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 4 * density;
		float padding = 6 * density;
		paint.setTextSize(13 * density);
		for (Tag tag : tags) {
			float x = tag.position.left;
			float y = tag.position.top;
			float width = paint.measureText(tag.text) + 2 * padding;
			float height = paint.getTextSize() + padding;
			float left = tag.rotated ? x - radius * 2 - width : x + radius * 2;
			paint.setColor(Color.WHITE);
			paint.setAlpha(tagAlpha);
			canvas.drawCircle(x, y, radius, paint);
			paint.setColor(labelColor(tag.type));
			paint.setAlpha(tagAlpha * 204 / 255);
			canvas.drawRoundRect(new RectF(left, y - height / 2, left + width, y + height / 2), height / 2,
					height / 2, paint);
			paint.setColor(Color.WHITE);
			paint.setAlpha(tagAlpha);
			canvas.drawText(tag.text, left + padding, y + paint.getTextSize() / 3, paint);
		}
	}
}
