package com.pelrinor.util;

import android.app.Activity;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * The app's AQuery: {@code id(...)} returns a PelrinorQuery, which adds the two calls that the
 * screens chain and AQuery lacks.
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
}
