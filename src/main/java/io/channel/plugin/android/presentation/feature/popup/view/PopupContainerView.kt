/*
 * Shows one chat popup at a time, either as a bubble or as a full-screen view, inside this frame
 * layout. Each child view is built the first time it is needed and reused after that. A change of
 * appearance drops both children, so the next show builds them again. Showing one kind hides the
 * other. Closing through a child's close button clears the stored popup, reports the close, may
 * mark the chat read, and then hides both views.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.PrefSupervisor
import com.dordavel.channel.plugin.android.util.AlarmCenter
import com.dordavel.channel.plugin.android.view.listener.OnPopupClickListener
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.model.etc.PopupMessage
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.view.base.ChFrameLayout

internal class PopupContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr) {

    /**
     * setListener must be called before any popup is shown, because the children bind to this
     * listener when they are created; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnPopupClickListener

    private var latestAppearance: Appearance? = null

    private var bubblePopupView: BubblePopupView? = null
    private var fullScreenPopupView: FullScreenPopupView? = null

    fun setListener(listener: OnPopupClickListener) {
        this.listener = listener
    }

    fun updatePopupViewsByAppearance(appearance: Appearance) {
        // Compared by equality, so passing the same appearance again keeps the existing children.
        if (latestAppearance != appearance) {
            latestAppearance = appearance

            // Removing the children and clearing both references makes the next show build them
            // again.
            removeAllViews()
            bubblePopupView = null
            fullScreenPopupView = null
        }
    }

    fun showPopup(popupMessage: PopupMessage, type: Type) {
        if (PrefSupervisor.isEnabledPopupAlarm(context) && popupMessage.shouldRingAlarm) {
            // Rings for 3000 ms only when the popup alarm preference is on and the message asks
            // for a ring.
            AlarmCenter.alarm(context, 3000L)
        }

        when (type) {
            is Type.Bubble -> showBubblePopup(popupMessage.item, type.bubbleOption)
            Type.Full -> showFullScreenPopup(popupMessage.item)
        }
    }

    private fun showBubblePopup(item: MessageContentItem, option: BubbleOption) {
        // Hiding the full-screen view first keeps only one popup kind visible.
        fullScreenPopupView?.hide()

        if (bubblePopupView == null) {
            bubblePopupView = BubblePopupView(context).also {
                it.setOnPopupClickListener(listener::onPopupClick)
                it.setOnActionButtonClickListener(listener::onActionButtonClick)
                it.setOnPopupCloseButtonClickListener(::closePopup)
                addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
        bubblePopupView?.show(item)
        // The position comes from the bubble option passed with each call, so it can change
        // between shows.
        bubblePopupView?.setPopupPosition(option)
    }

    private fun showFullScreenPopup(item: MessageContentItem) {
        bubblePopupView?.hide()

        if (fullScreenPopupView == null) {
            fullScreenPopupView = FullScreenPopupView(context).also {
                it.setOnPopupClickListener(listener::onPopupClick)
                it.setOnActionButtonClickListener(listener::onActionButtonClick)
                it.setOnPopupCloseButtonClickListener(::closePopup)
                addView(it)
            }
        }
        fullScreenPopupView?.show(item)
    }

    private fun closePopup(chatId: String, alertLevel: AlertLevel?) {
        // Clearing the stored message before hiding keeps the store from pointing at a popup the
        // user has closed.
        PopupStore.get().popupMessage.set(null)
        UserAction.closePopUp()

        // Alert-level popups are not marked as read here
        if (alertLevel != AlertLevel.Alert) {
            Api.read2(chatId).call()
        }
        hidePopup()
    }

    /**
     * Hides both views without clearing the store or marking anything read, unlike the close path.
     */
    fun hidePopup() {
        bubblePopupView?.hide()
        fullScreenPopupView?.hide()
    }

    sealed class Type {
        data class Bubble(val bubbleOption: BubbleOption) : Type()
        object Full : Type()
    }
}
