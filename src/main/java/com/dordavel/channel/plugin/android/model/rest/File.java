/*
 * A message attachment that is read only through getters. Its id, name and url serve FileMeta,
 * while its url, width and height serve Previewable. Width and height are boxed and can be null;
 * size is a primitive and stays 0 when it was never set.
 */
package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.FileMeta;
import com.dordavel.channel.plugin.android.model.entity.Previewable;

/**
 * A file attached to a message. Java, so Kotlin callers may read isImage/isVideo as a property or call them.
 */
public class File implements FileMeta, Previewable {

  @Nullable
  private String id;
  @Nullable
  private String name;
  @Nullable
  private String type;
  private long size;
  @Nullable
  private String url;
  @Nullable
  private Integer width;
  @Nullable
  private Integer height;

  @Nullable
  @Override
  public String getId() {
    return id;
  }

  @Nullable
  @Override
  public String getName() {
    return name;
  }

  @Nullable
  public String getType() {
    return type;
  }

  public long getSize() {
    return size;
  }

  @Nullable
  @Override
  public String getUrl() {
    return url;
  }

  @Nullable
  @Override
  public Integer getWidth() {
    return width;
  }

  @Nullable
  @Override
  public Integer getHeight() {
    return height;
  }

  public boolean isImage() {
    // A prefix test on type, so "image/png" counts as an image; a null type is neither an image
    // nor a video.
    return type != null && type.startsWith("image");
  }

  public boolean isVideo() {
    return type != null && type.startsWith("video");
  }
}
