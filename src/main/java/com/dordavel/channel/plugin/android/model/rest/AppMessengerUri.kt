/*
 * Holds the uri returned by the messenger connect call.
 */
package com.dordavel.channel.plugin.android.model.rest

class AppMessengerUri {
  val uri: String? = null
}
