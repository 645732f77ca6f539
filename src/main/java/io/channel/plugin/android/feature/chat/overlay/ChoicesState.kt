/*
 * Holds what a choice overlay shows: an optional description, an optional parameter error and the
 * selectable choices, with title and list both visible.
 */
package io.channel.plugin.android.feature.chat.overlay

import io.channel.plugin.android.feature.chat.command.input.CommandParamStateType
import io.channel.plugin.android.model.api.Choice

internal data class ChoicesState(
    val description: String?,
    val errorState: CommandParamStateType.Error?,
    val choices: List<Choice>
) : OverlayState {
    override val showTitle = true
    override val showList = true
}
