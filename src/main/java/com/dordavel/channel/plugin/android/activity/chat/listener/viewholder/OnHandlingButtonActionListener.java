/*
 * Receives a handling-button click, identified by the button's id and name.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder;

public interface OnHandlingButtonActionListener {
  void onHandlingButtonClick(String id, String name);
}
