package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's base of the blends (renderer not rebuilt): it takes the second image
 * and, as nothing draws, blends none.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    public void setBitmap(Bitmap bitmap) {
    }
}
