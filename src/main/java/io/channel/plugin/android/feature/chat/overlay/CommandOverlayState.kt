/*
 * Overlay state listing commands: the list shows, and the title stays hidden because only this
 * class could set it.
 */
package io.channel.plugin.android.feature.chat.overlay

import io.channel.plugin.android.model.api.Command

internal data class CommandOverlayState(
    val commands: List<Command>
) : OverlayState {
    override var showTitle: Boolean = false
        private set

    override val showList: Boolean = true
}
