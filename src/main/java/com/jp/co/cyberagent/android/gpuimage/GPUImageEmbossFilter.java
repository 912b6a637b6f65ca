/*
 * Embosses an image by handing a 3x3 convolution kernel, scaled by one intensity value, to the
 * parent convolution filter. The value is stored first so that onInit can apply it once the filter
 * is set up.
 */
package com.jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(final float intencity) {
        mIntensity = intencity;
    }

    @Override
    public void onInit() {
        super.onInit();
        setIntensity(mIntensity);
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
        // With intensity 1 the rows are -2,-1,0 / -1,1,1 / 0,1,2. The weights other than the
        // centre sum to zero, so flat areas keep their value and only edges along the diagonal
        // shift.
        float[] mat = new float[]{
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        };
        setConvolutionKernel(mat);
    }

    public float getIntensity() {
        return mIntensity;
    }
}
