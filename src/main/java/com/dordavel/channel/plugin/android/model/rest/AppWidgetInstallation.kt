package com.dordavel.channel.plugin.android.model.rest

/**
 * An app widget the channel installed on the lounge's Home; a tap asks the server what to open.
 */
class AppWidgetInstallation {
  /**
   * The two ids default to empty strings; the display fields may be null.
   */
  val channelId: String = ""
  val appWidgetId: String = ""
  val name: String? = null
  val description: String? = null
  val iconUrl: String? = null
  val colorVariant: String? = null
}
