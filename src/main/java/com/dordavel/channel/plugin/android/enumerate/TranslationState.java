package com.dordavel.channel.plugin.android.enumerate;

/**
 * Where the translation of a message stands.
 */
public enum TranslationState {
  /**
   * UNKNOWN comes first, so ordinal 0 stands for a state not yet known.
   */
  UNKNOWN,
  ORIGIN,
  PROGRESS,
  TRANSLATED,
}
