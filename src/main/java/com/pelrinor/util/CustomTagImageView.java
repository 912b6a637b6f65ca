package com.pelrinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solnonor.in.data.PostTag;
import com.solnonor.in.tools.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The square photo with tags on it: text (101), price (102, shown after "￥") and location (103).
 * A tag is a pointer (30 px for a location, 34 px for the others) and a label beside it, on its
 * right, or on its left once rotated; its position is in view pixels with right and bottom kept to
 * the drawn size. Tags are dragged, a tap asks to edit one, and an emptied tag counts as deleted.
 * At most 5 tags, one of them a location.
 */
public class CustomTagImageView extends ImageView {

	public static final int MAX_TAGS = 5;
	/** Label sizes are drawn from a 720 px wide design, scaled to the view. */
	private static final float DESIGN_WIDTH = 720f;

	public static class Tag {
		public int type;
		public String content;
		public boolean rotated;
		public Rect position;
	}

	public interface OnTagListener {
		/** A tag was added in edit mode and wants its content typed in. */
		void onNewTagInputRequired(Tag tag);

		/** The user tapped a tag. */
		void onEditTagInputRequired(Tag tag);

		/** A sixth tag was refused. */
		void onOverLimited();

		/** A second location tag was refused. */
		void onLocationLimited();
	}

	private final List<Tag> tags = new ArrayList<Tag>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTagListener listener;
	private boolean edit;
	private boolean inputMode;
	private Tag touched;
	private float downX, downY;
	private int downLeft, downTop;
	private boolean moved;

	public CustomTagImageView(Context context) {
		super(context);
	}

	public CustomTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnNewTagListener(OnTagListener listener) {
		this.listener = listener;
	}

	/** Edit mode: the next tag added asks for its content. */
	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	/** While text is typed in, tags are neither moved nor tapped. */
	public void inputMode(boolean inputMode) {
		this.inputMode = inputMode;
	}

	public void addTag(Rect position, String content, int type) {
		List<Tag> shown = getAllTags();
		if (shown.size() >= MAX_TAGS) {
			listener.onOverLimited();
			return;
		}
		for (Tag tag : shown) {
			if (type == PostTag.LOCATION && tag.type == PostTag.LOCATION) {
				listener.onLocationLimited();
				return;
			}
		}
		Tag tag = new Tag();
		tag.type = type;
		tag.content = content;
		tag.position = new Rect(position);
		size(tag);
		tags.add(tag);
		invalidate();
		if (edit) {
			edit = false;
			listener.onNewTagInputRequired(tag);
		}
	}

	/** The tags that still have content, in the order they were added. */
	public List<Tag> getAllTags() {
		List<Tag> shown = new ArrayList<Tag>();
		for (Tag tag : tags) {
			if (tag.content != null && tag.content.length() > 0) {
				shown.add(tag);
			}
		}
		return shown;
	}

	/** Whether every tag lies wholly on the photo. */
	public boolean checkTagValid() {
		int side = side();
		for (Tag tag : getAllTags()) {
			size(tag);
			Rect p = tag.position;
			if (p.left < 0 || p.top < 0 || p.right > side || p.bottom > side) {
				return false;
			}
		}
		return true;
	}

	/** Writes the photo with its tags, at the photo's size, to a file; its path, null if none. */
	public String getImagePath() {
		Bitmap photo = ((BitmapDrawable) getDrawable()).getBitmap();
		Bitmap tagged = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tagged);
		canvas.drawBitmap(photo, 0, 0, null);
		float ratio = photo.getWidth() / (float) side();
		canvas.scale(ratio, ratio);
		drawTags(canvas);
		String name = "IMG" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_tag.jpg";
		try {
			return Utils.savePicToSdCardHidden(tagged, name, Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTags(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (inputMode) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touched = tagAt((int) event.getX(), (int) event.getY());
			downX = event.getX();
			downY = event.getY();
			moved = false;
			if (touched != null) {
				downLeft = touched.position.left;
				downTop = touched.position.top;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX, dy = event.getY() - downY;
			if (touched != null && (moved || Math.abs(dx) + Math.abs(dy) > 10)) {
				moved = true;
				touched.position.offsetTo(downLeft + (int) dx, downTop + (int) dy);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touched != null && !moved) {
				listener.onEditTagInputRequired(touched);
			}
			touched = null;
			break;
		}
		return true;
	}

	private Tag tagAt(int x, int y) {
		List<Tag> shown = getAllTags();
		for (int i = shown.size() - 1; i >= 0; i--) {
			size(shown.get(i));
			if (shown.get(i).position.contains(x, y)) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The side of the square the tags are placed on: the view, or the screen before layout. */
	private int side() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private static int pointer(Tag tag) {
		return tag.type == PostTag.LOCATION ? 30 : 34;
	}

	private static String label(Tag tag) {
		return tag.type == PostTag.PRICE ? "￥" + tag.content : tag.content;
	}

	/** Sets right and bottom from the label's drawn size. */
	private void size(Tag tag) {
		float unit = side() / DESIGN_WIDTH;
		paint.setTextSize(26 * unit);
		tag.position.right = tag.position.left + pointer(tag) + (int) (paint.measureText(label(tag)) + 24 * unit);
		tag.position.bottom = tag.position.top + (int) (44 * unit);
	}

	private void drawTags(Canvas canvas) {
		float unit = side() / DESIGN_WIDTH;
		for (Tag tag : getAllTags()) {
			size(tag);
			Rect p = tag.position;
			float pointerLeft = tag.rotated ? p.right - pointer(tag) : p.left;
			RectF labelRect = tag.rotated ? new RectF(p.left, p.top, p.right - pointer(tag), p.bottom)
					: new RectF(p.left + pointer(tag), p.top, p.right, p.bottom);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(pointerLeft + pointer(tag) / 2f, p.exactCenterY(), pointer(tag) / 4f, paint);
			paint.setColor(CustomTagShowingImageView.labelColor(tag.type));
			canvas.drawRoundRect(labelRect, 8 * unit, 8 * unit, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(label(tag), labelRect.left + 12 * unit, labelRect.centerY() + 9 * unit, paint);
		}
	}
}
