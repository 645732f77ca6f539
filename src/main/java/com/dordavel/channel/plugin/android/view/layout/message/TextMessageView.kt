/*
 * A themed text view for message bubbles: setBlocks shows a message's blocks as one plain text,
 * and links in the text stay tappable.
 */
package com.dordavel.channel.plugin.android.view.layout.message

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.extension.toSinglePlainText
import io.channel.plugin.android.model.color.ColorSpec

/**
 * The text of a message bubble, given as plain text or as the message's blocks.
 */
class TextMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : ChTextView(context, attrs, defStyleAttr) {

    init {
        // LinkMovementMethod lets link spans in the text respond to taps; without it the links
        // would show but not react.
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setBlocks(blocks: List<Block>) {
        // Replaces any earlier text with the blocks reduced to a single plain text.
        text = blocks.toSinglePlainText()
    }

    fun setTextLinkColor(colorSpec: ColorSpec) {
        setLinkTextColor(getThemedColor(colorSpec))
    }
}
