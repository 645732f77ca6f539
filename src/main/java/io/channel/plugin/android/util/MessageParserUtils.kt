package io.channel.plugin.android.util

import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.Marketing
import io.channel.plugin.android.extension.toSinglePlainText

internal object MessageParserUtils {

    class ParsedBlocks(val plainText: String?)

    /**
     * Fills each block's (and bullet item's) formattedSpanMessage from its value and joins them into
     * plain text. The marketing and chat a message belongs to are taken for the links it may carry.
     */
    @JvmStatic
    fun parseBlocks(blocks: List<Block>, marketing: Marketing?, chatId: String): ParsedBlocks {
        /**
         * Only one level of nested items is filled. Each span is set to the raw value before the
         * blocks are joined into plain text.
         */
        blocks.forEach { block ->
            block.formattedSpanMessage = block.value
            block.blocks?.forEach { it.formattedSpanMessage = it.value }
        }
        return ParsedBlocks(blocks.toSinglePlainText())
    }
}
