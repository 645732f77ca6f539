package io.channel.plugin.android.feature.chat.command.input

import io.channel.plugin.android.model.api.ParamDefinition

/**
 * One parameter of the command being written: its value, caret and error.
 */
internal data class CommandParamState(
    val param: ParamDefinition,
    val inputValue: String,
    val textSelection: IntRange,
    val isError: Boolean,
    val showError: Boolean,
)
