package com.solnonor.in.album;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** The album grid's bitmap cache; the grid hands its loading to AQuery, which caches for it. */
public class BitmapCache {

    /** Told when the bitmap of a path (params[0]) has loaded for an image view. */
    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
