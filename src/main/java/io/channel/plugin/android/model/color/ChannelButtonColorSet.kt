/*
 * Holds three raw Int colors rather than ColorSpec values, unlike the other color sets.
 */
package io.channel.plugin.android.model.color

data class ChannelButtonColorSet(
    val backgroundColor: Int,
    val gradientColor: Int,
    val iconColor: Int
)
