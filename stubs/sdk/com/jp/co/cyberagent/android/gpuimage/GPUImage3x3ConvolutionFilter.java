package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's 3x3 convolution filter (renderer not rebuilt): it takes its kernel and,
 * as nothing draws, applies none.
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {

    public void setConvolutionKernel(float[] convolutionKernel) {
    }
}
