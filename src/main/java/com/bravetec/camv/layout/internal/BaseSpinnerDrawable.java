/*
 * Shares one anti-aliased fill Paint, grey by default, with the subclasses that draw with it.
 * setAlpha and setColorFilter change that paint, so they affect everything a subclass draws
 * afterwards.
 */
package com.bravetec.camv.layout.internal;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the spinner drawables: holds the paint a spinner draws its spokes with.
 */
public abstract class BaseSpinnerDrawable extends Drawable {

  protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public BaseSpinnerDrawable() {
    paint.setColor(0xff808080);
    paint.setStyle(Paint.Style.FILL);
  }

  @Override public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override public int getOpacity() {
    // Always translucent, regardless of alpha or colour filter.
    return PixelFormat.TRANSLUCENT;
  }
}
