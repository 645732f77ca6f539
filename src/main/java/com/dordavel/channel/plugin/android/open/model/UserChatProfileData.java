package com.dordavel.channel.plugin.android.open.model;

import java.util.Map;

/**
 * Profile values the host attaches to the chats a user opens.
 */
public class UserChatProfileData {

  /**
   * Kept as given and not copied, so later changes to the map show through.
   */
  private final Map<String, Object> values;

  public UserChatProfileData(Map<String, Object> values) {
    this.values = values;
  }
}
