package com.dordavel.channel.plugin.android.activity.common.chat;

/**
 * What the chat screen opens: a chat that does not exist yet, or a user chat by its id.
 */
public enum ChatContentType {
  /**
   * NONE has no user chat id to open.
   */
  NONE,
  USER_CHAT,
}
