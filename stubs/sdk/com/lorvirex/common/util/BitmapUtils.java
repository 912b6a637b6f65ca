package com.lorvirex.common.util;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * Stand-in for the marketing SDK's drawing helpers (no registry serves it).
 */
public class BitmapUtils {

	/** A rectangle of the given colour whose four corners are rounded with the given radius. */
	public static ShapeDrawable createRoundCornerShapeDrawable(float radius, int color) {
		float[] radii = new float[8];
		Arrays.fill(radii, radius);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
		drawable.getPaint().setColor(color);
		return drawable;
	}
}
