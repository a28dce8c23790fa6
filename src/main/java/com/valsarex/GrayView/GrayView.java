/*
 * A FrameLayout that renders all its children in grayscale. It draws them into an offscreen layer
 * that is filtered through a zero-saturation color matrix.
 */
package com.valsarex.GrayView;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;

/**
 * A container whose children are drawn in grayscale.
 */
public class GrayView extends FrameLayout {
  private final Paint grayPaint = new Paint();

  public GrayView(ThemedReactContext context) {
    super(context);
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // A layer with null bounds covers the clip, and on restore it is composited through grayPaint,
    // so only what the children draw turns gray.
    int saved = canvas.saveLayer(null, grayPaint);
    super.dispatchDraw(canvas);
    canvas.restoreToCount(saved);
  }
}
