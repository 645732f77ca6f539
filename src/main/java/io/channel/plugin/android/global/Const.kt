/*
 * Shared string constants, such as appearance modes, token grant types and other event or mode
 * names, used as plain string values.
 */
package io.channel.plugin.android.global

object Const {
    const val MANUAL = "manual"
    const val COMMAND = "command"

    const val AUTH_TOKEN_UPDATED = "onAuthTokenUpdated"

    const val WEB = "web"
    const val WAM = "wam"

    const val CLOSE = "close"

    const val APPEARANCE_LIGHT = "light"
    const val APPEARANCE_DARK = "dark"
    const val APPEARANCE_SYSTEM = "system"

    const val GRANT_TYPE_PRINCIPAL = "principal"
    const val GRANT_TYPE_REFRESH_TOKEN = "refresh_token"
}
