@file:JvmName("ChannelKt")

package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec

private const val TEXT_COLOR_BRIGHTNESS_THRESHOLD = 0.64
private const val ICON_BRIGHT_THRESHOLD = 0.735
private const val ICON_DARK_THRESHOLD = 0.38
private const val BACKGROUND_BRIGHT_THRESHOLD = 0.975
private const val BACKGROUND_DARK_THRESHOLD = 0.17

/**
 * Light mode flags very bright backgrounds (above 0.975) and dark mode flags very dark ones (below
 * 0.17); values in between pass.
 */
internal fun Channel.isBackgroundHardToSee(isDarkMode: Boolean): Boolean =
    if (isDarkMode) brightness < BACKGROUND_DARK_THRESHOLD else brightness > BACKGROUND_BRIGHT_THRESHOLD

internal fun Channel.isIconHardToSee(isDarkMode: Boolean): Boolean =
    if (isDarkMode) brightness < ICON_DARK_THRESHOLD else brightness > ICON_BRIGHT_THRESHOLD

internal val Channel.channelColorSpec: ColorSpec.Argb
    get() = ColorSpec.Argb(color)

/**
 * A brightness above 0.64 picks the black text resource and anything at or below picks white, e.g.
 * 0.7 gives black and 0.64 gives white.
 */
internal val Channel.textColorSpec: ColorSpec
    get() {
        val id =
            if (brightness > TEXT_COLOR_BRIGHTNESS_THRESHOLD) R.color.ch_bgtxt_absolute_black_dark else R.color.ch_bgtxt_absolute_white_dark
        return ColorSpec.Semantic(id)
    }
