package io.channel.plugin.android.feature.chat.enumerate

/**
 * What the chat footer takes: plain text, or an app command with its parameters.
 */
enum class InputMode {
    Text,
    /**
     * Command makes the footer take an app command and its parameters instead of plain text.
     */
    Command,
}
