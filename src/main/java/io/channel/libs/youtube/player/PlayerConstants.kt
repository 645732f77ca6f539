/*
 * Converts a playback-rate constant to its numeric speed multiplier through a when that lists
 * every enum entry.
 */
package io.channel.libs.youtube.player

internal fun PlayerConstants.PlaybackRate.toFloat(): Float {
    return when (this) {
        PlayerConstants.PlaybackRate.RATE_0_25 -> 0.25f
        PlayerConstants.PlaybackRate.RATE_0_5 -> 0.5f
        PlayerConstants.PlaybackRate.RATE_1 -> 1f
        PlayerConstants.PlaybackRate.RATE_1_5 -> 1.5f
        PlayerConstants.PlaybackRate.RATE_2 -> 2f
        // UNKNOWN falls back to normal speed instead of failing.
        PlayerConstants.PlaybackRate.UNKNOWN -> 1f
    }
}
