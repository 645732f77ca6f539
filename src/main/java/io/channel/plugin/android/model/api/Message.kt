/*
 * Derives a plain-text form of a message from its parsed blocks or its web page URL.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.model.rest.Message

import io.channel.plugin.android.util.MessageParserUtils

val Message.parsedPlainText: String?
    get() {
        // Without a chat id the result is null, even if a web page exists. Empty blocks or parsed
        // text without plain text fall back to the URL.
        return chatId?.let { chatId ->
            blocks
                ?.takeIf { it.isNotEmpty() }
                ?.let { MessageParserUtils.parseBlocks(blocks = it, marketing = marketing, chatId = chatId) }
                ?.plainText
                ?: webPage?.url
        }
    }
