package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's saturation filter (renderer not rebuilt): it keeps the saturation it is given. */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter() {
        this(1f);
    }

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
