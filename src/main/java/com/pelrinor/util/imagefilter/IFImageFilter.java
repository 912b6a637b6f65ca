/*
 * Runs a caller-supplied fragment shader over the input image with up to five extra bitmap
 * textures. The constructor pairs that shader with a pass-through vertex shader. onInit looks up
 * the uniforms inputImageTexture2 to inputImageTexture6 and then submits the stored bitmaps again.
 * setBitmaps defers their upload through runOnDraw until the filter's next draw. Uniform locations
 * and texture ids are public fields, so code outside the class can read them when binding.
 */
package com.pelrinor.util.imagefilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import com.jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class IFImageFilter extends GPUImageFilter {
    /**
     * These are set in onInit. glGetUniformLocation gives -1 when the shader has no active uniform
     * of that name, so a shader may use fewer than five extra inputs.
     */
    public int filterInputTextureUniform2;
    public int filterInputTextureUniform3;
    public int filterInputTextureUniform4;
    public int filterInputTextureUniform5;
    public int filterInputTextureUniform6;
    // The textures uploaded from the extra bitmaps, -1 until each is uploaded.
    public int filterSourceTexture2 = -1;
    public int filterSourceTexture3 = -1;
    public int filterSourceTexture4 = -1;
    public int filterSourceTexture5 = -1;
    public int filterSourceTexture6 = -1;

    /**
     * The vertex shader copies the position to gl_Position and passes the xy of the texture
     * coordinate to the fragment shader unchanged.
     */
    public IFImageFilter(String fragmentShader) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
        filterInputTextureUniform5 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture5");
        filterInputTextureUniform6 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture6");

        // Bitmaps given before onInit are queued again here, so their upload follows the creation
        // of the program. The check in the queued task skips any slot that already holds a
        // texture.
        setBitmaps(mBitmap2, mBitmap3, mBitmap4, mBitmap5, mBitmap6);
    }

    private Bitmap mBitmap2;
    private Bitmap mBitmap3;
    private Bitmap mBitmap4;
    private Bitmap mBitmap5;
    private Bitmap mBitmap6;

    /**
     * Any argument may be null, which leaves that slot empty. A later call replaces the stored
     * bitmaps, but a slot that already has a texture keeps it, because the task fills only slots
     * still at -1.
     */
    public void setBitmaps(final Bitmap bitmap2, final Bitmap bitmap3, final Bitmap bitmap4, final Bitmap bitmap5, final Bitmap bitmap6) {
        mBitmap2 = bitmap2;
        mBitmap3 = bitmap3;
        mBitmap4 = bitmap4;
        mBitmap5 = bitmap5;
        mBitmap6 = bitmap6;

        // The task uses the arguments of this call, not the fields, so it uploads exactly the
        // bitmaps passed here.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A slot uploads once, when it has no texture yet and its bitmap is non-null. The
                // texture goes to its own field; the uniform location stays as onInit found it.
                if (filterSourceTexture2 == -1 && bitmap2 != null) {
                    Log.i(getClass().getName(), "texture2 loaded");
                    // Each upload makes texture unit 3 active before calling loadTexture, and the
                    // result becomes the texture id of that slot.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap2, -1, false);
                }
                if (filterSourceTexture3 == -1 && bitmap3 != null) {
                    Log.i(getClass().getName(), "texture3 loaded");
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture3 = OpenGlUtils.loadTexture(bitmap3, -1, false);
                }
                if (filterSourceTexture4 == -1 && bitmap4 != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture4 = OpenGlUtils.loadTexture(bitmap4, -1, false);
                }
                if (filterSourceTexture5 == -1 && bitmap5 != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture5 = OpenGlUtils.loadTexture(bitmap5, -1, false);
                }
                if (filterSourceTexture6 == -1 && bitmap6 != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture6 = OpenGlUtils.loadTexture(bitmap6, -1, false);
                }
            }
        });
    }
}
