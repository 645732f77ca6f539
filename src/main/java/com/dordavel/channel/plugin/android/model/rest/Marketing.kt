package com.dordavel.channel.plugin.android.model.rest

/**
 * The campaign or one-time message a message was sent by.
 */
class Marketing {
  val id: String? = null
  val type: String? = null
  /**
   * Stays false when the answer omits it.
   */
  val isFullScreen: Boolean = false
}
