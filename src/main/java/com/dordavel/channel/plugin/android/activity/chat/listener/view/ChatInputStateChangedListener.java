/*
 * Receives the input's current text whenever the chat input state changes.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view;

public interface ChatInputStateChangedListener {
  void onChatInputStateChanged(String text);
}
