package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's sharpen filter (renderer not rebuilt): it takes the sharpness and, as
 * nothing draws, applies none.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    public void setSharpness(float sharpness) {
    }
}
