package com.solnonor.in.tools.PicEdit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The editor's paint layer over the photo, which the editor's layout holds hidden. Nothing in this
 * code binds its controls (PhotoEditV2Activity.setPicEditview is never called), so its setters keep
 * only the signatures that the editor calls, and do nothing.
 */
public class PicEditView extends View {

	public PicEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The brush radius. */
	public void setSrcR(int radius) {
	}

	/** True paints, false erases. */
	public void setEditFlag(boolean paint) {
	}
}
