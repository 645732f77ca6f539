package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Plugin
import com.dordavel.channel.plugin.android.model.rest.User
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel

/**
 * The boot answer: the channel and plugin booted, the user, the channel's default bot and the session.
 */
internal class PluginRepo : BaseRepo() {
  val plugin: Plugin? = null
  val channel: Channel? = null
  val user: User? = null
  val bot: Bot? = null
  val sessionJWT: String? = null
  val veilId: String? = null

  /**
   * bot and veilId may be missing; without plugin, channel, user or session token the answer is
   * rejected.
   */
  fun isValid(): Boolean = plugin != null && channel != null && user != null && sessionJWT != null
}
