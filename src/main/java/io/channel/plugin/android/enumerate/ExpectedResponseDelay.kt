/*
 * Maps a response-delay string to a constant that bundles a drawable, a color resource and a short
 * key string for display.
 */
package io.channel.plugin.android.enumerate

import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.extension.orElse

enum class ExpectedResponseDelay(
    private val value: String,
    val iconId: Int,
    val iconColorId: Int,
    val shortKey: String,
) {
    /**
     * Instant and Normal share the green color; Normal and Delayed share the dot icon.
     */
    Instant("instant", R.drawable.ch_icon_lightning_filled, R.color.ch_bgtxt_green_normal, "ch.response_delay.fast"),
    Normal("normal", R.drawable.ch_icon_dot, R.color.ch_bgtxt_green_normal, "ch.response_delay.few_minutes"),
    Delayed("delayed", R.drawable.ch_icon_dot, R.color.ch_bgtxt_yellow_normal, "ch.response_delay.delayed");

    companion object {
        fun fromValue(value: String?): ExpectedResponseDelay {
            // Null or unknown strings fall back to Delayed, so "slow" gives Delayed.
            return values().find { it.value == value }.orElse(Delayed)
        }
    }
}
