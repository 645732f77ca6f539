/*
 * A static-only gateway that returns Glide request managers, passing an Activity or a Context
 * straight to Glide.with.
 */
package com.dordavel.channel.plugin.android.glide;

import android.app.Activity;
import android.content.Context;

import io.channel.com.bumptech.glide.Glide;
import io.channel.com.bumptech.glide.RequestManager;

/**
 * The plug-in's entry to its image loader.
 */
public final class GlideChannelApp {

  /**
   * Private, so the class is never instantiated.
   */
  private GlideChannelApp() {
  }

  public static RequestManager with(Activity activity) {
    return Glide.with(activity);
  }

  public static RequestManager with(Context context) {
    return Glide.with(context);
  }
}
