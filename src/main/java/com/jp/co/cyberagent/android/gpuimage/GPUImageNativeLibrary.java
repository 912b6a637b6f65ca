/*
 * Declares native methods that convert a YUV byte frame of a given width and height into the
 * caller's int array, and loads the shared library when the class initialises.
 */
package com.jp.co.cyberagent.android.gpuimage;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
