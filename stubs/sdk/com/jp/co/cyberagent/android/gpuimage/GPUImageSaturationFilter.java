package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's saturation filter (renderer not rebuilt): it takes the saturation it is
 * given and, as nothing draws, applies none.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    public GPUImageSaturationFilter() {
    }

    public GPUImageSaturationFilter(float saturation) {
    }

    public void setSaturation(float saturation) {
    }
}
