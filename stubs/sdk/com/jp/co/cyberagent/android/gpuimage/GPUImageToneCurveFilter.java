package com.jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for GPUImage's tone curve filter (renderer not rebuilt): it keeps the control points of
 * its four curves, given directly or read from a Photoshop curve (.acv) file: big-endian shorts,
 * version, curve count, then per curve a point count and (output, input) pairs in 0..255, the
 * composite curve first, then red, green and blue.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    private PointF[] rgbCompositeControlPoints;
    private PointF[] redControlPoints;
    private PointF[] greenControlPoints;
    private PointF[] blueControlPoints;

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            PointF[][] curves = new PointF[in.readShort()][];
            for (int c = 0; c < curves.length; c++) {
                curves[c] = new PointF[in.readShort()];
                for (int p = 0; p < curves[c].length; p++) {
                    float output = in.readShort() / 255f;
                    curves[c][p] = new PointF(in.readShort() / 255f, output);
                }
            }
            setRgbCompositeControlPoints(curves[0]);
            setRedControlPoints(curves[1]);
            setGreenControlPoints(curves[2]);
            setBlueControlPoints(curves[3]);
        } catch (IOException e) {
            Log.e("GPUImageToneCurveFilter", "unreadable curve file", e);
        }
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbCompositeControlPoints = points;
    }

    public void setRedControlPoints(PointF[] points) {
        redControlPoints = points;
    }

    public void setGreenControlPoints(PointF[] points) {
        greenControlPoints = points;
    }

    public void setBlueControlPoints(PointF[] points) {
        blueControlPoints = points;
    }
}
