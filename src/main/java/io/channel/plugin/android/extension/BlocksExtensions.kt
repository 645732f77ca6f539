/*
 * Flattens a list of blocks into one plain string. Text and code blocks add their formatted
 * message, bullet blocks add a "• " line for each nested item, and a newline separates the blocks.
 */
@file:JvmName("BlocksExtensions")

package io.channel.plugin.android.extension

import android.text.SpannableStringBuilder
import com.dordavel.channel.plugin.android.model.rest.Block

internal fun List<Block>.toSinglePlainText(): String {
    val spannableStringBuilder = SpannableStringBuilder()
    for (block in this) {
        // A newline is added only once something has been written, so the text never starts with a
        // separator.
        if (spannableStringBuilder.isNotEmpty()) {
            spannableStringBuilder.append('\n')
        }
        when (block.type) {
            "code", "text" -> spannableStringBuilder.append(block.formattedSpanMessage ?: "\n")
            "bullets" -> block.blocks?.forEachIndexed { index, it ->
                if (it.formattedSpanMessage == null) return@forEachIndexed
                spannableStringBuilder.append("\u2022 ")
                spannableStringBuilder.append(it.formattedSpanMessage)
                // No newline follows the last nested item, so three items get newlines only after
                // indexes 0 and 1.
                if (index != (block.blocks?.size.orZero() - 1)) spannableStringBuilder.append('\n')
            }
        }
    }

    // Converting to String drops any spans and keeps only the characters.
    return spannableStringBuilder.toString()
}
