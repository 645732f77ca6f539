/*
 * Maps a raw away-option string to a constant, falling back to DISABLED for null or unknown
 * values.
 */
package io.channel.plugin.android.enumerate

import io.channel.plugin.android.extension.orElse

enum class AwayOption(private val value: String) {
    ACTIVE("active"),
    DISABLED("disabled");

    companion object {
        fun fromValue(value: String?): AwayOption {
            return values().find { it.value == value }.orElse(DISABLED)
        }
    }
}
