/*
 * Two input-block callbacks: open a new chat with a request code and transition, or start from
 * waiting.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view;

import com.dordavel.channel.plugin.android.enumerate.Transition;

public interface ChatInputBlockActionListener {
  void startNewChat(int requestCode, Transition transition);

  void startChatFromWaiting();
}
