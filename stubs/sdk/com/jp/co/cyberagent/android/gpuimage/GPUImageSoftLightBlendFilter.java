package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's soft light blend (renderer not rebuilt): it takes the image it blends
 * and, as nothing draws, blends none.
 */
public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {
}
