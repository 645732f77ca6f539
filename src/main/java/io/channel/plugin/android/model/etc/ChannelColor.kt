/*
 * Groups a background, icon and text color as one value.
 */
package io.channel.plugin.android.model.etc

internal data class ChannelColor(
    val backColor: Int,
    val iconColor: Int,
    val textColor: Int
)
