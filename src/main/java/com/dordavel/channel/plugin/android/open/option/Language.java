package com.dordavel.channel.plugin.android.open.option;

import androidx.annotation.Nullable;

/**
 * The languages the plug-in speaks; {@link #toString()} is the language code.
 */
public enum Language {
  ENGLISH("en"),
  KOREAN("ko"),
  JAPANESE("ja");

  private final String code;

  Language(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  /**
   * Reads a language code or name; anything else is English.
   */
  public static Language fromString(@Nullable String value) {
    if (value != null) {
      for (Language language : values()) {
        // Either the code or the constant name matches, ignoring case: "KO" and "korean" both give
        // KOREAN.
        if (language.code.equalsIgnoreCase(value) || language.name().equalsIgnoreCase(value)) {
          return language;
        }
      }
    }
    return ENGLISH;
  }

  /**
   * Returns the code, so string concatenation yields "en", "ko" or "ja".
   */
  @Override
  public String toString() {
    return code;
  }
}
