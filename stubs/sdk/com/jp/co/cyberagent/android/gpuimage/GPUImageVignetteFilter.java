package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/** Stand-in for GPUImage's vignette filter (renderer not rebuilt): it keeps its centre, colour and span. */
public class GPUImageVignetteFilter extends GPUImageFilter {

    private final PointF center;
    private final float[] color;
    private final float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
