package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's 3x3 convolution filter (renderer not rebuilt): it keeps its kernel. */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {

    private float[] convolutionKernel = { 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f };

    public void setConvolutionKernel(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }
}
