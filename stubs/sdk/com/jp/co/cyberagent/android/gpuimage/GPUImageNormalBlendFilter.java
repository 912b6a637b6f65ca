package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's normal blend (renderer not rebuilt): it keeps the image it blends. */
public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {
}
