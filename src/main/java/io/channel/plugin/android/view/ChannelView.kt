/*
 * Sits over the host's content and derives everything it shows from shared store states. When
 * attached, it combines SettingsStore, GlobalStore, UserStore, AppearanceStore and PopupStore
 * states through Binder3, Binder5 and UserSelector, so a change in any one of them re-evaluates
 * the button, the badge or the popup. Popup clicks reach this view as its OnPopupClickListener,
 * clear the popup message and open the chat. attachTo is the entry point that puts one instance
 * into an activity.
 */
package io.channel.plugin.android.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.databinding.ChViewChannelBinding
import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.selector.UserSelector
import com.dordavel.channel.plugin.android.store.binder.Binder3
import com.dordavel.channel.plugin.android.store.binder.Binder5
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.view.listener.OnPopupClickListener
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.extension.showIf
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.presentation.feature.popup.view.PopupContainerView
import io.channel.plugin.android.store.AppearanceStore
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore

/**
 * What the plug-in lays over a host screen: the channel button (once booted, while the host shows it) with the
 * user's alert count, and the in-app popups (unless the boot config hides them); neither while the messenger is
 * open. A click on the button opens the messenger; a click on a popup opens its chat.
 */
internal class ChannelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewChannelBinding>(context, attrs, defStyleAttr), OnPopupClickListener {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    /**
     * Inflated with attachToRoot true, so the layout becomes this view's child.
     */
    override fun initBinding(): ChViewChannelBinding =
        ChViewChannelBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.chFloatingButtonChannel.setOnClickListener { ChannelIO.showMessenger(context) }
        // Clicks on popups come back to this view's onPopupClick and onActionButtonClick.
        binding.chPopupContainerChannel.setListener(this)
    }

    /**
     * The bindings are made on each attach and are tied to this view through bind(this).
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The button shows only when all three hold. For example, if showLauncher is true but the
        // messenger is open, the button is hidden; with no user yet, it is hidden too.
        Binder3(SettingsStore.get().showLauncher, GlobalStore.get().messengerState, UserStore.get().user)
            .bind { showLauncher, messengerOpen, user ->
                binding.chFloatingButtonChannel.showIf(showLauncher && !messengerOpen && user != null)
            }
            .bind(this)

        // A null alert counts as 0. The badge hides at 0; otherwise its text comes from
        // Utils.getCount(alert, true).
        UserSelector.bindUser { user ->
            val alert = user.alert ?: 0
            binding.chFloatingButtonChannel.binding.chTextFloatingButtonBadge.showIf(alert > 0) {
                text = Utils.getCount(alert, true)
            }
        }.bind(this)

        // The block runs again on a change in any of the five states. Appearance is applied before
        // the show or hide decision, so the popup views follow it even while hidden.
        Binder5(
            AppearanceStore.get().appearance,
            PopupStore.get().popupMessage,
            SettingsStore.get().hidePopup,
            GlobalStore.get().messengerState,
            SettingsStore.get().bubbleOptionState,
        ).bind { appearance, popupMessage, hidePopup, messengerOpen, bubbleOption ->
            binding.chPopupContainerChannel.updatePopupViewsByAppearance(appearance)
            when {
                // Hiding takes precedence: no message, the hidePopup setting, or an open messenger
                // each hide the popup, whatever the other states are.
                popupMessage == null || hidePopup || messengerOpen -> binding.chPopupContainerChannel.hidePopup()
                // Full-screen is checked before the bubble. A bubble uses the stored BubbleOption,
                // or a default BubbleOption() when none is set.
                popupMessage.isFullScreenPopup() ->
                    binding.chPopupContainerChannel.showPopup(popupMessage, PopupContainerView.Type.Full)
                else -> binding.chPopupContainerChannel.showPopup(
                    popupMessage,
                    PopupContainerView.Type.Bubble(bubbleOption ?: BubbleOption())
                )
            }
        }.bind(this)
    }

    /**
     * Setting popupMessage to null means the popup binding's null branch hides the popup, so it is
     * not shown again when the chat opens.
     */
    override fun onPopupClick(chatId: String) {
        PopupStore.get().popupMessage.set(null)
        ChannelIO.openChat(context, chatId)
    }

    /**
     * The chat runs the message's buttons, so an action button opens it too.
     */
    override fun onActionButtonClick(chatId: String, marketing: Marketing?, messageId: String, action: Action) {
        onPopupClick(chatId)
    }

    companion object {

        /**
         * Lays the view over the activity's content, once per activity.
         */
        @JvmStatic
        fun attachTo(activity: Activity) {
            // Without a content view, nothing is attached.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            // Only direct children of the content view are checked, so calling this again for the
            // same activity adds nothing.
            if ((0 until content.childCount).none { content.getChildAt(it) is ChannelView }) {
                // Added last at full size, so it draws above the host's existing content.
                content.addView(
                    ChannelView(activity),
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }
    }
}
