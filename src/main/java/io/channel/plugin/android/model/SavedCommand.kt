package io.channel.plugin.android.model

/**
 * Data class equality covers both id and plainText, so equal text under different ids is not
 * equal.
 */
internal data class SavedCommand(
    val id: String,
    val plainText: String
)
