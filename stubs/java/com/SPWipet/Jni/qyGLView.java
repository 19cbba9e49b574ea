package com.SPWipet.Jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor's native YUV display view (written from its callers): a plain
 * GLSurfaceView that draws nothing; capture gives the last luma plane as a grey picture.
 */
public class qyGLView extends GLSurfaceView {
    private byte[] luma;
    private int width, height;

    public qyGLView(Context context) {
        super(context);
    }

    public qyGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dataInYUV(int w, int h, byte[] y, byte[] u, byte[] v) {
        width = w;
        height = h;
        luma = y;
    }

    public void setCapture() {
    }

    public Bitmap capture() {
        if (luma == null) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int l = luma[i] & 0xFF;
            pixels[i] = 0xFF000000 | l << 16 | l << 8 | l;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
