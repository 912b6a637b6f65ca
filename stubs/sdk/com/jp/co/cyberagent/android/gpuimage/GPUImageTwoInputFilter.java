package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Stand-in for GPUImage's base of the blends (renderer not rebuilt): it keeps the second image. */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
