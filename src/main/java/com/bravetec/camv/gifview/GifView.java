/*
 * setMovieResource decodes a raw resource into a Movie and resets the clock, and onMeasure then
 * sizes the view to the movie's frame. onDraw picks the frame from the time since the first draw
 * and, while the view is visible, schedules the next redraw 50 ms later, so playback loops.
 */
package com.bravetec.camv.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource in a loop (the buffering and guide animations).
 */
public class GifView extends View {
    private Movie movie;
    /**
     * Uptime of the first draw after a resource was set; 0 means playback has not started.
     */
    private long start;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Resetting the clock makes a new resource play from its first frame.
        start = 0;
        // Layout is requested because the measured size depends on the movie.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // resolveSize fits the movie's natural size to the parent's EXACTLY or AT_MOST limits.
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        // A duration of 0 would make the modulo divide by zero, so 1000 is used. For example, 2500
        // ms elapsed on a 1000 ms GIF gives frame time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        movie.draw(canvas, 0, 0);
        // When the view is not visible the redraw loop stops until something invalidates it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
