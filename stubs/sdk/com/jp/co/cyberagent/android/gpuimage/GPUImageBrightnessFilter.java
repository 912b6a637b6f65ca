package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's brightness filter (renderer not rebuilt): it keeps the brightness it is given. */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;

    public GPUImageBrightnessFilter() {
        this(0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
