/*
 * Chosen in TimeUtils.formatDatetime; FULL gives a long date with a short time.
 */
package io.channel.plugin.android.util

internal enum class DateFormatStrategy {
    FULL
}
