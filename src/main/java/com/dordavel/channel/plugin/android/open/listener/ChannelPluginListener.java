package com.dordavel.channel.plugin.android.open.listener;

import java.util.Map;

/**
 * What the host hears from the plug-in.
 */
public interface ChannelPluginListener {
  /**
   * The user saved their follow-up contacts: each follow-up key with its new value, or null.
   */
  void onFollowUpChanged(Map<String, String> profile);
}
