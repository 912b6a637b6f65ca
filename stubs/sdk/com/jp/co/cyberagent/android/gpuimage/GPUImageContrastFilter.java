package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's contrast filter (renderer not rebuilt): it takes the contrast it is
 * given and, as nothing draws, applies none.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    public GPUImageContrastFilter() {
    }

    public GPUImageContrastFilter(float contrast) {
    }

    public void setContrast(float contrast) {
    }
}
