package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's white balance filter (renderer not rebuilt): it takes the temperature
 * and, as nothing draws, applies none.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    public void setTemperature(float temperature) {
    }
}
