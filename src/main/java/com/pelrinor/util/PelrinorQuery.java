package com.pelrinor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * The app's AQuery: {@code id(...)} returns a PelrinorQuery, which adds the calls that the
 * screens use and AQuery lacks.
 */
public class PelrinorQuery extends AbstractAQuery<PelrinorQuery> {

	public PelrinorQuery(Activity act) {
		super(act);
	}

	public PelrinorQuery(View root) {
		super(root);
	}

	public PelrinorQuery(Activity act, View root) {
		super(act, root);
	}

	/** The visibility of the current view, GONE when there is none. */
	public int getVisibility() {
		View view = getView();
		return view == null ? View.GONE : view.getVisibility();
	}

	public PelrinorQuery selected(boolean selected) {
		View view = getView();
		if (view != null) {
			view.setSelected(selected);
		}
		return this;
	}

	/**
	 * A copy of the bitmap AQuery's memory cache keeps for url, null when it is not cached:
	 * getCachedImage hands out the cached bitmap itself (the one the feed shows), so a screen that
	 * draws and recycles the photo takes a copy.
	 */
	public Bitmap getCachedImageCopy(String url) {
		Bitmap cached = getCachedImage(url);
		return cached == null ? null : cached.copy(Bitmap.Config.ARGB_8888, false);
	}
}
