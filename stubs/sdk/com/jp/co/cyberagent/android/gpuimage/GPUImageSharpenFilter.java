package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's sharpen filter (renderer not rebuilt): it keeps the sharpness. */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
