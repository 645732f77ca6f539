/*
 * Shows a description under a toggle button that expands or collapses the text with an animation.
 * The button label is swapped as soon as it is tapped. Whether the button is shown is decided
 * again after each layout: at construction, on every new description, and when each animation
 * ends.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewExpandableTextBannerBinding
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.base.view.BaseView

class ExpandableTextBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewExpandableTextBannerBinding>(context, attrs, defStyleAttr) {

    init {
        resolveExpandButton()

        // The toggle follows the text view's isExpanded flag, which only flips when an animation
        // finishes, so the button's meaning matches the state the text actually reached.
        binding.chButtonExpandableTextBanner.setOnClickListener {
            when (binding.chTextExpandableTextBanner.isExpanded) {
                false -> expand()
                true -> collapse()
            }
        }
    }

    override fun initBinding(): ChViewExpandableTextBannerBinding {
        return ChViewExpandableTextBannerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setDescription(description: String) {
        binding.chTextExpandableTextBanner.text = description
        // New text can change the line count, so button visibility is recomputed for the new
        // content.
        resolveExpandButton()
    }

    private fun expand() {
        binding.chButtonExpandableTextBanner.setTextKey("ch.messenger.fold")
        // The callback runs only after the height animation ends, so the visibility check sees the
        // final line count and ellipsis state.
        binding.chTextExpandableTextBanner.expand {
            resolveExpandButton()
        }
    }

    private fun collapse() {
        binding.chButtonExpandableTextBanner.setTextKey("ch.chat_list_card.button.more")
        binding.chTextExpandableTextBanner.collapse {
            resolveExpandButton()
        }
    }

    private fun resolveExpandButton() {
        // Deferred with post because lineCount and layout are only valid after the text view has
        // been laid out. When expanded, the button stays visible only if the text needs more than
        // two lines: 3 lines shows it, 2 hides it. When collapsed, it is shown only if the text is
        // cut off.
        binding.chTextExpandableTextBanner.post {
            if (binding.chTextExpandableTextBanner.isExpanded) {
                binding.chButtonExpandableTextBanner.visibility =
                    if (binding.chTextExpandableTextBanner.lineCount > 2) {
                        VISIBLE
                    } else {
                        GONE
                    }
            } else {
                binding.chButtonExpandableTextBanner.visibility =
                    if (binding.chTextExpandableTextBanner.isEllipsized()) {
                        VISIBLE
                    } else {
                        GONE
                    }
            }
        }
    }

    // True when the last visible line has been cut off with an ellipsis.
    private fun ChTextView.isEllipsized(): Boolean {
        // Before the first layout, layout is null, and this reports not ellipsized.
        return layout?.let { l ->
            l.getEllipsisCount(lineCount - 1) > 0
        } ?: false
    }
}
