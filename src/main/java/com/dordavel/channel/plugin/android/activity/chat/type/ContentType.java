package com.dordavel.channel.plugin.android.activity.chat.type;

/**
 * What a pending send carries.
 */
public enum ContentType {
  /**
   * SendTextItem reports TEXT whatever its sending state.
   */
  TEXT,
  FILE,
}
