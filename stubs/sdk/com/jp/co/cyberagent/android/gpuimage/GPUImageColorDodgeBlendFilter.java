package com.jp.co.cyberagent.android.gpuimage;

/** Stand-in for GPUImage's colour dodge blend (renderer not rebuilt): it keeps the image it blends. */
public class GPUImageColorDodgeBlendFilter extends GPUImageTwoInputFilter {
}
