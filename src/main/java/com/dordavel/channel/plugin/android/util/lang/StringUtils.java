package com.dordavel.channel.plugin.android.util.lang;

import androidx.annotation.Nullable;

public class StringUtils {

  /**
   * Removes the given characters (whitespace when null) from the end of the text.
   */
  @Nullable
  public static String stripEnd(@Nullable String text, @Nullable String stripChars) {
    if (text == null) {
      return null;
    }
    int end = text.length();
    // stripEnd("ab  ", null) gives "ab"; stripEnd("a.,", ".,") gives "a"; an empty stripChars
    // strips nothing.
    while (end > 0 && (stripChars == null
        ? Character.isWhitespace(text.charAt(end - 1))
        : stripChars.indexOf(text.charAt(end - 1)) >= 0)) {
      end--;
    }
    return text.substring(0, end);
  }
}
