package com.dordavel.channel.plugin.android.action;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.rest.Marketing;
import com.dordavel.channel.plugin.android.model.rest.User;

import io.channel.plugin.android.store.UserStore;

public class MarketingAction {

  private static final String TYPE_ONE_TIME_MSG = "oneTimeMsg";

  /**
   * Tells the server a link of a marketing message was clicked; messages sent by no campaign or one-time message
   * send nothing.
   */
  public static void sendClickEvent(@Nullable Marketing marketing, @Nullable String url, @Nullable String chatId) {
    User user = UserStore.get().getUser().get();
    // Without a message id, a chat or a user in UserStore there is nothing to report, so the click
    // is dropped.
    if (marketing == null || marketing.getId() == null || chatId == null || user == null) {
      return;
    }
    // Only the type "oneTimeMsg" goes to the one-time endpoint; any other type, null included,
    // counts as a campaign.
    if (TYPE_ONE_TIME_MSG.equals(marketing.getType())) {
      Api.oneTimeMsgClick(marketing.getId(), user.getId(), chatId, url).run();
    } else {
      Api.sendCampaignClickEvent(marketing.getId(), user.getId(), chatId, url).run();
    }
  }
}
