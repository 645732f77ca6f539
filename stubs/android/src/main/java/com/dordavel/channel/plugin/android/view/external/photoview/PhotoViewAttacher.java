// Replacement for the PhotoView library's v1 API (no build with onOutsidePhotoTap is served by the package
// registry): a small zoom and tap handler for an ImageView. Compiled into the plug-in from
// stubs/android/src/main/java.
package com.dordavel.channel.plugin.android.view.external.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Fits the image in the view; pinch and double tap zoom it (up to 3x), a drag pans the zoomed image, and a tap
 * reports where on the photo it landed, or that it missed the photo.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

  public interface OnPhotoTapListener {
    /**
     * x and y are fractions (0 to 1) of the displayed photo's width and height.
     */
    void onPhotoTap(View view, float x, float y);

    void onOutsidePhotoTap();
  }

  private static final float MAX_SCALE = 3f;

  private final ImageView imageView;
  private final Matrix baseMatrix = new Matrix();
  private final Matrix zoomMatrix = new Matrix();
  private final Matrix drawMatrix = new Matrix();
  private final float[] values = new float[9];
  private final GestureDetector gestureDetector;
  private final ScaleGestureDetector scaleDetector;
  private OnPhotoTapListener onPhotoTapListener;

  public PhotoViewAttacher(ImageView imageView) {
    this.imageView = imageView;
    imageView.setScaleType(ImageView.ScaleType.MATRIX);
    imageView.setOnTouchListener(this);
    gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        onTap(e.getX(), e.getY());
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // Goes to 2x or back to 1x; the PhotoView library instead steps through its medium and
        // maximum scales.
        zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (getScale() > 1f) {
          // Pans without bounds in this stub, unlike the PhotoView library, which keeps the
          // image's edges within the view.
          zoomMatrix.postTranslate(-distanceX, -distanceY);
          apply();
        }
        return true;
      }
    });
    scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
        zoomBy(target / getScale(), detector.getFocusX(), detector.getFocusY());
        return true;
      }
    });
  }

  public void setOnPhotoTapListener(OnPhotoTapListener listener) {
    onPhotoTapListener = listener;
  }

  /**
   * Fits the current drawable to the view again and drops the zoom; call it when either changes size.
   */
  public void update() {
    Drawable drawable = imageView.getDrawable();
    int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    baseMatrix.reset();
    if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
      baseMatrix.setRectToRect(
          new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
          new RectF(0, 0, width, height),
          Matrix.ScaleToFit.CENTER);
    }
    zoomMatrix.reset();
    apply();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && view.getParent() != null) {
      // a zoomed photo keeps its drags from the pager
      view.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
    }
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    return true;
  }

  private float getScale() {
    zoomMatrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  private void zoomBy(float factor, float focusX, float focusY) {
    zoomMatrix.postScale(factor, factor, focusX, focusY);
    apply();
  }

  private void apply() {
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(zoomMatrix);
    imageView.setImageMatrix(drawMatrix);
  }

  private void onTap(float x, float y) {
    if (onPhotoTapListener == null) {
      return;
    }
    Drawable drawable = imageView.getDrawable();
    RectF rect = null;
    if (drawable != null) {
      rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawMatrix.mapRect(rect);
      rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
    }
    if (rect != null && rect.contains(x, y)) {
      onPhotoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
    } else {
      onPhotoTapListener.onOutsidePhotoTap();
    }
  }
}
