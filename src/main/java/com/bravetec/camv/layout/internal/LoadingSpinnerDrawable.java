/*
 * Draws twelve capsule-shaped spokes around the centre of its bounds, each with a different alpha,
 * and turns them in 30-degree steps. start attaches this drawable to an endlessly repeating
 * animator. Each update snaps the angle to a multiple of 30 and invalidates, and draw rotates the
 * cached spoke path by that angle.
 */
package com.bravetec.camv.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

/**
 * Spinner.<br/>
 */
public class LoadingSpinnerDrawable extends BaseSpinnerDrawable
    implements Animatable, ValueAnimator.AnimatorUpdateListener {

  protected ValueAnimator animator;
  protected int cachedWidth = 0;
  protected int cachedHeight = 0;
  protected int rotationAngle = 0;
  protected Path path = new Path();

  public LoadingSpinnerDrawable() {
    // Counts linearly from 30 to 3600 every 10 seconds. After snapping, that is 119 steps of 30
    // degrees, about twelve per second.
    animator = ValueAnimator.ofInt(30, 3600);
    animator.setDuration(10000);
    animator.setInterpolator(null);
    animator.setRepeatCount(-1);
    animator.setRepeatMode(ValueAnimator.RESTART);
  }

  @Override public void draw(@NonNull Canvas canvas) {
    Rect bounds = getBounds();
    int width = bounds.width();
    int height = bounds.height();
    float radius = Math.max(1, width / 22.0f);

    // The spoke path depends only on the size, so it is rebuilt only when the bounds change. For
    // example, width 220 gives radius 10 and a capsule spanning x 160 to 220.
    if (cachedWidth != width || cachedHeight != height) {
      path.reset();
      // 右端的圆
      path.addCircle(width - radius, height / 2.0f, radius, Path.Direction.CW);
      // 连接两圆的矩形，高度为两倍半径
      path.addRect(width - radius * 5, height / 2.0f - radius, width - radius,
          height / 2.0f + radius, Path.Direction.CW);
      // 左边的小圆
      path.addCircle(width - radius * 5, height / 2.0f, radius, Path.Direction.CW);

      cachedWidth = width;
      cachedHeight = height;
    }
    canvas.save();
    float mStartAngle = rotationAngle;
    // 看画布旋转的路径，在这里是根据圆心做12*30的路径
    canvas.rotate(mStartAngle, width / 2.0f, height / 2.0f);
    for (int i = 0; i < 12; i++) {
      // 255 / 15 is integer 17, so the first spoke gets alpha 85 and each later spoke gets 17
      // more.
      int alpha = 255 / 15 * (4 + i + 1);
      paint.setAlpha(alpha);
      canvas.rotate(30.0f, width / 2.0f, height / 2.0f);
      canvas.drawPath(path, paint);
    }
    canvas.restore();
  }

  @Override public boolean isRunning() {
    return animator.isRunning();
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    // 按30度步进取整
    rotationAngle = (((int) animation.getAnimatedValue()) / 30) * 30;
    invalidateSelf();
  }

  @Override public void start() {
    if (!animator.isRunning()) {
      animator.addUpdateListener(this);
      animator.start();
    }
  }

  @Override public void stop() {
    if (animator.isRunning()) {
      animator.removeAllListeners();
      animator.removeAllUpdateListeners();
      animator.cancel();
    }
  }
}
