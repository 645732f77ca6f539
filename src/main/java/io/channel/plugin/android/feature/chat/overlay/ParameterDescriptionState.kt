/*
 * Overlay state describing one command parameter, with its required flag, type and any error;
 * showList stays false because only this class could set it.
 */
package io.channel.plugin.android.feature.chat.overlay

import io.channel.plugin.android.feature.chat.command.input.CommandParamStateType
import io.channel.plugin.android.model.api.ParamDefinition

/**
 * Description only, without a list.
 */
internal data class ParameterDescriptionState(
    val description: String?,
    val errorState: CommandParamStateType.Error?,
    val required: Boolean,
    val type: ParamDefinition.Type
) : OverlayState {
    override val showTitle = true
    override var showList: Boolean = false
        private set
}
