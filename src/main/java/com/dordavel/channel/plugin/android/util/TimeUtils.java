/*
 * Gives the current wall-clock time in milliseconds and formats opening hours that are given in
 * minutes of the day.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.channel.plugin.android.model.rest.TimeRange;

import java.util.Locale;

public class TimeUtils {

  public static long getCurrentTime() {
    return System.currentTimeMillis();
  }

  /**
   * "09:00 - 18:00" for a range given in minutes of the day.
   */
  public static String getTimeRangeString(TimeRange timeRange) {
    return formatMinutes(timeRange.getFrom()) + " - " + formatMinutes(timeRange.getTo());
  }

  private static String formatMinutes(int minutes) {
    // 540 gives "09:00" and 1080 gives "18:00"; the hours wrap at 24, so 1440 reads "00:00".
    return String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
  }
}
