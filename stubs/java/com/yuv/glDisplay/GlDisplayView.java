package com.yuv.glDisplay;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor's native YUV display view (written from its callers): a plain
 * GLSurfaceView that keeps the last picture it is given and draws nothing.
 */
public class GlDisplayView extends GLSurfaceView {
    public final Display _currentDisplay = new Display();
    public byte[] picture;
    public int pictureWidth, pictureHeight;

    public static class Display {
        public boolean stopped;

        public void setStop(boolean stop) {
            stopped = stop;
        }
    }

    public GlDisplayView(Context context) {
        super(context);
    }

    public GlDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayView(byte[] i420, int width, int height) {
        picture = i420;
        pictureWidth = width;
        pictureHeight = height;
    }
}
