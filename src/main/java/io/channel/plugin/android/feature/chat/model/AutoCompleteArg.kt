/*
 * Holds one named argument's value plus whether that argument has focus.
 */
package io.channel.plugin.android.feature.chat.model

data class AutoCompleteArg (
    val focused: Boolean,
    val name: String,
    val value: String
)
