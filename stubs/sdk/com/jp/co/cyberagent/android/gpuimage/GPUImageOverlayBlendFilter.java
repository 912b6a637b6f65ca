package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's overlay blend (renderer not rebuilt): it takes the image it blends and,
 * as nothing draws, blends none.
 */
public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
}
