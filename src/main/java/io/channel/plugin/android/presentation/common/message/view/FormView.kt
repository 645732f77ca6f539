/*
 * Renders a chat bubble that previews a form and its badge state. The title is the first input's
 * label and the description is a translated question string, picked by input count. A badge area
 * shows an alert count, an unread badge, or nothing. The icon tint and card background come from a
 * form color set that is bound whenever the view is attached to a window.
 */
package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChViewBubbleFormBinding
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.model.entity.Form
import io.channel.plugin.android.presentation.common.message.model.BadgeItem
import io.channel.plugin.android.selector.ColorSelector

internal class FormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewBubbleFormBinding>(context, attrs, defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The callback puts the color set's text color on the icon tint and its back color on the
        // card, bound to this view under BindAction.BIND_COLOR.
        ColorSelector
            .bindFormSubmitButtonColorSet(context) { colorSet ->
                binding.chImageBubbleForm.setTint(colorSet.textColor)
                binding.chCardBubbleForm.setCardBackgroundColor(colorSet.backColor)
            }
            .bind(this, BindAction.BIND_COLOR)
    }

    override fun initBinding(): ChViewBubbleFormBinding {
        // attachToRoot is true, so the inflated layout becomes this view's own children.
        return ChViewBubbleFormBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setItem(form: Form, badgeItem: BadgeItem?) {
        // getOrNull(0) leaves the title empty for a form with no inputs instead of throwing.
        binding.chTextBubbleFormTitle.text = form.inputs.getOrNull(0)?.label
        // With three inputs the count string is formatted with 3; with one or zero inputs the
        // plain single-question string is used.
        binding.chTextBubbleFormDescription.text =
            if (form.inputs.size > 1) {
                "ch.popup.question_count".translate(context).format(form.inputs.size)
            } else {
                "ch.popup.question".translate(context)
            }

        // The container's visibility depends only on whether a badge exists; the when below picks
        // which badge inside it shows.
        if (badgeItem != null) {
            binding.chLayoutBubbleFormBadge.visibility = View.VISIBLE
        } else {
            binding.chLayoutBubbleFormBadge.visibility = View.GONE
        }

        // Both badges are set in every branch, so a reused view never keeps the previous item's
        // badge.
        when (badgeItem) {
            is BadgeItem.Alert -> {
                binding.chBadgeBubbleFormUnread.visibility = View.GONE
                binding.chBadgeBubbleFormAlert.visibility = View.VISIBLE
                binding.chBadgeBubbleFormAlert.text = Utils.getCount(badgeItem.alert, true)
            }
            is BadgeItem.Unread -> {
                binding.chBadgeBubbleFormUnread.visibility = View.VISIBLE
                binding.chBadgeBubbleFormAlert.visibility = View.GONE
            }
            null -> {
                binding.chBadgeBubbleFormUnread.visibility = View.GONE
                binding.chBadgeBubbleFormAlert.visibility = View.GONE
            }
        }
    }
}
