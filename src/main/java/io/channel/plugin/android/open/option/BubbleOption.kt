/*
 * Holds a bubble's position and optional vertical margin, and exposes that margin converted to
 * pixels.
 */
package io.channel.plugin.android.open.option

import com.dordavel.channel.plugin.android.util.Utils
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.enumerate.BubblePosition
import io.channel.plugin.android.extension.orElse

public data class BubbleOption(
    @SerializedName("position")
    val position: BubblePosition = BubblePosition.TOP,
    @SerializedName("yMargin")
    private val yMargin: Float? = null
) {

    /**
     * A null or negative margin becomes 0 before conversion, so yMargin -4 or null both give
     * dpToPx(0f).
     */
    val pixelsYMargin: Float
        get() = yMargin.orElse(0f).let { Utils.dpToPx(it.coerceAtLeast(0f)) }
}
