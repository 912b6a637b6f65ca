package com.solnonor.in.tools.PicEdit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The editor's paint layer over the photo: a brush radius and a paint or eraser mode. */
public class PicEditView extends View {

	private int srcR = 30;
	private boolean paint = true;

	public PicEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSrcR(int radius) {
		srcR = radius;
	}

	/** True paints, false erases. */
	public void setEditFlag(boolean paint) {
		this.paint = paint;
	}
}
