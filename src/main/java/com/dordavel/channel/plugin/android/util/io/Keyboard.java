/*
 * Both calls look up the input method service each time and do nothing when the service is not
 * available.
 */
package com.dordavel.channel.plugin.android.util.io;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class Keyboard {

  public static void open(Context context, View view) {
    InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (manager != null) {
      // SHOW_IMPLICIT makes a soft request, and the keyboard appears only if the view can take
      // input focus.
      manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public static void close(Context context, View view) {
    InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (manager != null) {
      // Hides by the view's window token, so any view in the same window works, not only the
      // focused one.
      manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
