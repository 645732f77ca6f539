package io.channel.plugin.android.feature.chat.overlay

/**
 * Sealed, so every overlay kind is one of the states in this package.
 */
sealed interface OverlayState {
    /**
     * True if title should be visible.
     */
    val showTitle: Boolean

    /**
     * True if list should be visible
     */
    val showList: Boolean
}
