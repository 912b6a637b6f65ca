package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's contrast filter (renderer not rebuilt): it keeps the contrast it is given. */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter() {
        this(1.2f);
    }

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
