package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.res.Resources;

public class Utils {

  public static float dpToPx(float dp) {
    return dp * Resources.getSystem().getDisplayMetrics().density;
  }

  public static float dpToPx(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }
}
