package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for GPUImage's vignette filter (renderer not rebuilt): it takes its centre, colour and
 * span and, as nothing draws, applies none.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
    }
}
