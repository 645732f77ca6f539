package com.dordavel.channel.plugin.android.activity.chat.type;

/**
 * The row kinds of the message list.
 */
public enum MessageType {
  PLACEHOLDER,
  HOST,
  USER,
  /**
   * SendTextItem moves between SENDING_TEXT and FAILED_TEXT as its state changes.
   */
  SENDING_TEXT,
  FAILED_TEXT,
  SENDING_FILE,
  FAILED_FILE,
  HANDLING_BUTTON,
  LANGUAGE_CHANGE_LOG,
  FORM,
}
