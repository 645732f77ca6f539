// Replacement for the PhotoView library's v1 API (see PhotoViewAttacher). Compiled into the plug-in from
// stubs/android/src/main/java.
package com.dordavel.channel.plugin.android.view.external.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms and reports taps through its {@link PhotoViewAttacher}.
 */
public class PhotoView extends AppCompatImageView {

  private PhotoViewAttacher attacher;

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    attacher = new PhotoViewAttacher(this);
    attacher.update();
  }

  public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
    attacher.setOnPhotoTapListener(listener);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // null while the superclass constructor sets the drawable of android:src
    if (attacher != null) {
      attacher.update();
    }
  }

  @Override
  protected boolean setFrame(int left, int top, int right, int bottom) {
    boolean changed = super.setFrame(left, top, right, bottom);
    if (changed) {
      attacher.update();
    }
    return changed;
  }
}
