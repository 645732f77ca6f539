/*
 * Receives a click on an action button in message content: the Action, plus the id of the message
 * holding it, which may be null.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.contentview;

import androidx.annotation.Nullable;

import io.channel.plugin.android.model.api.Action;

public interface OnActionButtonContentActionListener {
  void onActionButtonClick(@Nullable String messageId, Action action);
}
