package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Random;

public class Utils {

  private static final Random random = new Random();

  /**
   * A client-made id for a message being sent: its time and a random suffix.
   */
  public static String generateRequestId(long createdAt) {
    // createdAt 1000 gives "req-1000-" followed by the random suffix.
    return "req-" + createdAt + "-" + Math.abs(random.nextInt());
  }

  public static float dpToPx(float dp) {
    // Uses the system's density, not that of an app context: 6 dp at density 2.0 is 12 px.
    return dp * Resources.getSystem().getDisplayMetrics().density;
  }

  public static float dpToPx(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  /**
   * A badge count: over 99 reads "99+" when showPlus, else the number.
   */
  public static String getCount(int count, boolean showPlus) {
    // 100 with showPlus reads "99+"; 99 reads "99"; without showPlus 100 reads "100".
    return showPlus && count > 99 ? "99+" : String.valueOf(count);
  }
}
