/*
 * Null-tolerant comparison and string equality helpers.
 */
package com.dordavel.channel.plugin.android.util;

import androidx.annotation.Nullable;

public class CompareUtils {

  /**
   * Orders nulls first.
   */
  public static <T extends Comparable<T>> int compare(@Nullable T a, @Nullable T b) {
    // Two nulls compare equal; a single null sorts before any value, so compare(null, "a") is -1.
    if (a == null && b == null) {
      return 0;
    }
    if (a == null) {
      return -1;
    }
    if (b == null) {
      return 1;
    }
    return a.compareTo(b);
  }

  public static boolean isSame(@Nullable String a, @Nullable String b) {
    // Two nulls count as the same.
    return a == null ? b == null : a.equals(b);
  }
}
