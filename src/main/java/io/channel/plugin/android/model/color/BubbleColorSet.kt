/*
 * Immutable pair of ColorSpec values, one for text and one for background.
 */
package io.channel.plugin.android.model.color

data class BubbleColorSet(
    val textColor: ColorSpec,
    val backColor: ColorSpec
)
