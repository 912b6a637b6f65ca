package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the picture of a share, from a path
 * or URL, a bitmap or a file.
 */
public class UMImage {

	/** The largest size, in pixels, that the app lets a shared picture keep. */
	public static int MAX_WIDTH;
	public static int MAX_HEIGHT;

	/** The picture: a String path or URL, a Bitmap or a File. */
	public final Object source;

	public UMImage(Context context, String pathOrUrl) {
		source = pathOrUrl;
	}

	public UMImage(Context context, Bitmap bitmap) {
		source = bitmap;
	}

	public UMImage(Context context, File file) {
		source = file;
	}
}
