package com.dordavel.channel.plugin.android.view.listener;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Marketing;

import io.channel.plugin.android.model.api.Action;

/**
 * Hears the clicks on an in-app popup: on the popup itself, and on one of its message's action buttons.
 */
public interface OnPopupClickListener {

  void onPopupClick(String chatId);

  /**
   * marketing may be null.
   */
  void onActionButtonClick(String chatId, @Nullable Marketing marketing, String messageId, Action action);
}
