package com.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's filter base (the OpenGL renderer is not rebuilt here): it keeps its
 * shaders; nothing compiles them or draws, so it has no program and drops the GL work queued for
 * drawing.
 */
public class GPUImageFilter {

    private final String vertexShader;
    private final String fragmentShader;

    public GPUImageFilter() {
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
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
