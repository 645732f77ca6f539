package com.dordavel.channel.plugin.android.util;

import androidx.annotation.Nullable;

import java.time.Duration;

public class DurationUtils {

  /**
   * Milliseconds of an ISO-8601 duration such as "PT30M"; fails on null or anything else.
   */
  public static long parse(@Nullable String duration) {
    if (duration == null) {
      throw new IllegalArgumentException("no duration");
    }
    // Duration.parse throws DateTimeParseException on bad text; "PT30M" gives 1800000.
    return Duration.parse(duration).toMillis();
  }
}
