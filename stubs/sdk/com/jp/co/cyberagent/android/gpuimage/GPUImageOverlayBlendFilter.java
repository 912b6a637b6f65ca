package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's overlay blend (renderer not rebuilt): it keeps the image it blends. */
public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
}
