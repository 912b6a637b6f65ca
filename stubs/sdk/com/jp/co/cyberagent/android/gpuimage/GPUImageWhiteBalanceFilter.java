package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's white balance filter (renderer not rebuilt): it keeps the temperature. */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
