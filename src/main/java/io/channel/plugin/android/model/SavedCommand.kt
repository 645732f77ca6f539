/*
 * Immutable pair of a command id and its plain text; equality compares both.
 */
package io.channel.plugin.android.model

data class SavedCommand(
    val id: String,
    val plainText: String
)
