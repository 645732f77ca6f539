/*
 * Text-input callbacks: the attachment button was tapped, or text was sent.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.view;

public interface ChatTextInputActionListener {
  void onAttachmentButtonClick();

  void onSendClick(String text);
}
