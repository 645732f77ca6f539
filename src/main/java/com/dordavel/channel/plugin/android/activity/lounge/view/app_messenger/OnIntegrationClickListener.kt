package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger

/**
 * What a tap on one of the channel's contact entries (link, phone, messenger app, medium link) asks for.
 */
interface OnIntegrationClickListener {
  fun onLinkClick(link: String?)

  fun onCallClick(number: String)

  fun onMessengerClick(name: String)

  /**
   * Either id may be null; both are passed on as given.
   */
  fun onMediumLinkClick(channelId: String?, appId: String?)
}
