/*
 * Holds one process-wide, mutable JWT string, which stays null until assigned.
 */
package io.channel.plugin.android.global

internal object ChannelFrontJWT {
    @JvmStatic
    var jwt: String? = null
}
