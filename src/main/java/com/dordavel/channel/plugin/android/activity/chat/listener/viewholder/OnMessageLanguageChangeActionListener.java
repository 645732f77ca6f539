package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

/**
 * Answers to a language-change proposal shown in the message list.
 */
public interface OnMessageLanguageChangeActionListener {
  /**
   * True confirms the proposed language; false asks to choose another one.
   */
  void onLanguageChangeClick(boolean confirm);
}
