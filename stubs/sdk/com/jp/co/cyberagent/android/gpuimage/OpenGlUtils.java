package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's OpenGL helpers (renderer not rebuilt): no texture is made, so loading one
 * keeps the texture id it is given and only recycles the bitmap when asked.
 */
public class OpenGlUtils {

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        if (recycle) {
            bitmap.recycle();
        }
        return usedTexId;
    }
}
