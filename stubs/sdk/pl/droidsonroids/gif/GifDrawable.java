package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable (served, but its decoder is native code that can't load
 * here): it shows a GIF resource's first frame, as BitmapFactory decodes it, and doesn't animate,
 * so no loop ever completes.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(Resources res, int id) throws IOException {
		super(res, decode(res, id));
	}

	private static Bitmap decode(Resources res, int id) throws IOException {
		Bitmap frame = BitmapFactory.decodeResource(res, id);
		if (frame == null) {
			throw new IOException("not a decodable image: resource " + id);
		}
		return frame;
	}

	public void addAnimationListener(AnimationListener listener) {
	}
}
