/*
 * Groups background, gradient and text colors, each given as a ColorSpec.
 */
package io.channel.plugin.android.model.color

data class ChatStartButtonColorSet(
    val backColor: ColorSpec,
    val gradientColor: ColorSpec,
    val textColor: ColorSpec
)
