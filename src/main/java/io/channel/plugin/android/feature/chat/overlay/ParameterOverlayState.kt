/*
 * Overlay state listing parameter definitions, with title and list both visible.
 */
package io.channel.plugin.android.feature.chat.overlay

import io.channel.plugin.android.model.api.ParamDefinition

internal data class ParameterOverlayState(
    val parameterDefinitions: List<ParamDefinition>
) : OverlayState {

    override val showTitle = true
    override val showList: Boolean = true
}
