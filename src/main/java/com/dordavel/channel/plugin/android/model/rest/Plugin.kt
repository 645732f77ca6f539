/*
 * The booted plugin, with its key and its channel id.
 */
package com.dordavel.channel.plugin.android.model.rest

class Plugin {
  val id: String = ""
  val key: String? = null
  val channelId: String? = null
}
