package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's soft light blend (renderer not rebuilt): it keeps the image it blends. */
public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {
}
