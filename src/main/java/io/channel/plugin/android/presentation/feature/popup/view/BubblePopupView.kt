/*
 * Renders a pushed message as a bubble popup and places it at the top or bottom of its parent.
 * onShow shows or hides the content card and the form section separately, based on the item, and
 * wires up link and action-button clicks. setPopupPosition rewrites gravity, margins, shadow
 * padding and the gradient from a BubbleOption. Action-button clicks go through a stored callback
 * that is read at click time, so its setter works before or after onShow. The popup and
 * close-button listeners are bound directly to views and read chatId only when clicked.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.MarketingAction
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.databinding.ChPluginViewPushBubbleBinding
import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.util.Utils

import io.channel.plugin.android.enumerate.BubblePosition
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.presentation.common.message.view.hasNoPopUpContents

internal class BubblePopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePopupView<ChPluginViewPushBubbleBinding>(context, attrs, defStyleAttr) {

    /**
     * Defaults to a no-op, so action-button clicks before a listener is set do nothing. The lambda
     * installed in onShow reads this field on every click, not when onShow runs.
     */
    private var actionButtonClickListener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit = { _, _, _, _ -> }

    override fun initBinding() = ChPluginViewPushBubbleBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onShow(item: MessageContentItem): Unit = binding.run {
        chCardBubblePopupContents.apply {
            if (!item.hasNoPopUpContents) {
                visibility = View.VISIBLE
                chViewBubblePopup.setItem(item)
                // A link click reports a click event for the item's marketing with the current
                // chatId, then closes the popup.
                chViewBubblePopup.setOnLinkClickListener {
                    MarketingAction.sendClickEvent(item.marketing, it, chatId)
                    UserAction.closePopUp()
                }

                chViewBubblePopup.setOnActionButtonClickListener {
                    // Both chatId and messageId must be present. If either is null the click is
                    // silently dropped. Marketing may be null and is passed on as is.
                    val chatId = chatId ?: return@setOnActionButtonClickListener
                    val messageId = item.messageId ?: return@setOnActionButtonClickListener
                    val marketing = item.marketing
                    actionButtonClickListener(chatId, marketing, messageId, it)
                }
            } else {
                visibility = View.GONE
            }
        }

        // The form section does not depend on the content card. A form-only item shows just the
        // form, and an item with neither leaves both sections gone.
        chLayoutBubblePopupForm.apply {
            val form = item.form
            if (form == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                chFormBubblePopup.setItem(form, null)
            }
        }
    }

    override fun onHide() {}

    fun setPopupPosition(bubbleOption: BubbleOption?) {
        // A null option falls back to BubbleOption's defaults.
        val option = bubbleOption ?: BubbleOption()
        // Positioning is skipped entirely unless both this view and the container carry
        // FrameLayout.LayoutParams.
        val viewLayoutParams = (layoutParams as? FrameLayout.LayoutParams) ?: return
        val containerLayoutParams = (binding.chLayoutBubblePopupContainer.layoutParams as? FrameLayout.LayoutParams) ?: return

        // The horizontal margins come from this view's own params and are copied onto the
        // container. Only the vertical margin comes from the option.
        val leftMargin = viewLayoutParams.leftMargin
        val rightMargin = viewLayoutParams.rightMargin
        // The 4dp shadow padding goes on the side facing the screen centre. For example, TOP with
        // pixelsYMargin 16 gives a top margin of 16 and bottom padding of 4dp in pixels, and
        // BOTTOM mirrors this.
        val pixelsYShadowPadding = Utils.dpToPx(4f)
        when (option.position) {
            BubblePosition.TOP -> {
                viewLayoutParams.gravity = Gravity.TOP
                containerLayoutParams.setMargins(
                    leftMargin,
                    option.pixelsYMargin.toInt(),
                    rightMargin,
                    0
                )
                binding.chLayoutBubblePopupContainer.setPadding(0, 0, 0, pixelsYShadowPadding.toInt())
                binding.chLayoutPopupGradient.background = getThemedDrawable(
                    R.drawable.ch_plugin_background_popup_gradient_black_top_bottom
                )
            }
            BubblePosition.BOTTOM -> {
                viewLayoutParams.gravity = Gravity.BOTTOM
                containerLayoutParams.setMargins(leftMargin, 0, rightMargin, option.pixelsYMargin.toInt())
                binding.chLayoutBubblePopupContainer.setPadding(0, pixelsYShadowPadding.toInt(), 0, 0)
                binding.chLayoutPopupGradient.background = getThemedDrawable(
                    R.drawable.ch_plugin_background_popup_gradient_black_bottom_top
                )
            }
        }

        // Assigning the params back, rather than only mutating them, makes the views request a new
        // layout pass.
        layoutParams = viewLayoutParams
        binding.chLayoutBubblePopupContainer.layoutParams = containerLayoutParams
    }

    /**
     * chatId is read when the click happens, and a null chatId means the click is ignored.
     */
    override fun setOnPopupClickListener(listener: (chatId: String) -> Unit) {
        binding.chRootBubblePopup.setOnClickListener {
            chatId?.let { chatId ->
                listener(chatId)
            }
        }
    }

    override fun setOnActionButtonClickListener(listener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit) {
        actionButtonClickListener = listener
    }

    override fun setOnPopupCloseButtonClickListener(listener: (chatId: String, alertLevel: AlertLevel?) -> Unit) {
        // chatId and alertLevel are both read at click time. The listener only fires when chatId
        // is non-null.
        binding.chButtonPopUpClose.setOnClickListener {
            chatId?.let { chatId ->
                listener(chatId, alertLevel)
            }
        }
    }
}
