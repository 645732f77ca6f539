/*
 * Writes the plug-in's debug, info and error lines to the Android log, all under one shared tag.
 */
package com.dordavel.channel.plugin.android.util;

import android.util.Log;

import androidx.annotation.Nullable;

public class L {

  private static final String TAG = "ChannelPlugin";

  public static void d(@Nullable String message) {
    // String.valueOf turns a null message into the text "null" instead of failing.
    Log.d(TAG, String.valueOf(message));
  }

  public static void i(@Nullable String message) {
    Log.i(TAG, String.valueOf(message));
  }

  public static void e(@Nullable String message) {
    Log.e(TAG, String.valueOf(message));
  }
}
