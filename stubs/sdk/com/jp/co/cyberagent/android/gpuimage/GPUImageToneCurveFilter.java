package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.InputStream;

/**
 * Stand-in for GPUImage's tone curve filter (renderer not rebuilt): it takes its curves, given as
 * control points or as a curve (.acv) file, and as nothing draws, applies none.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    public void setFromCurveFileInputStream(InputStream input) {
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
    }

    public void setRedControlPoints(PointF[] points) {
    }

    public void setGreenControlPoints(PointF[] points) {
    }

    public void setBlueControlPoints(PointF[] points) {
    }
}
