package io.channel.plugin.android.util

import androidx.annotation.ColorInt

/**
 * setAlpha example: 0xFF336699 at 0.5 gives 0x7F336699, since 0.5 × 255 = 127.5 truncates to 127.
 */
internal object ColorUtils {

    /**
     * The colour with its alpha replaced by [alphaRatio] (0.0 to 1.0) of full opacity.
     */
    @JvmStatic
    @ColorInt
    fun setAlpha(@ColorInt colorInt: Int, alphaRatio: Double): Int =
        ((alphaRatio.coerceIn(0.0, 1.0) * 255).toInt() shl 24) or (colorInt and 0x00FFFFFF)
}
