package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's brightness filter (renderer not rebuilt): it takes the brightness it is
 * given and, as nothing draws, applies none.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    public GPUImageBrightnessFilter() {
    }

    public GPUImageBrightnessFilter(float brightness) {
    }

    public void setBrightness(float brightness) {
    }
}
