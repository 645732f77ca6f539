/*
 * Request body for command autocomplete: the chat's id and type, the argument list and a language.
 */
package io.channel.plugin.android.model.request_body

import io.channel.plugin.android.feature.chat.model.AutoCompleteArg

data class CallCommandAutoCompleteRequestBody(
    val chat: Input,
    val input: List<AutoCompleteArg>,
    val language: String,
) {
    data class Input(
        val id: String,
        val type: String,
    )
}
