package com.jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for GPUImage's preview view (an OpenGL surface, not rebuilt here): it shows the image it
 * is given as it is and hands filters to its renderer stand-in, which the app reads directly.
 */
public class GPUImageView extends ImageView {

    public GPUImage mGPUImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }
}
