package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's filter base (the OpenGL renderer is not rebuilt here): it takes its
 * shaders, but nothing compiles them or draws, so it has no program and drops the GL work queued
 * for drawing.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public void onInit() {
    }

    public int getProgram() {
        return 0;
    }

    protected void runOnDraw(Runnable runnable) {
    }

    public void destroy() {
    }
}
