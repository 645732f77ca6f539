/*
 * Shows the welcome message card with a new-chat button, and both the message area and the button
 * fire the same onNewChatClick callback. When the view is attached, it subscribes to two selectors
 * and ties each one to this view through bind(this). The first selector fills in the welcome
 * message. The second sets the content alpha, the button state and the visibility of the manager
 * working-state view, all from whether chatting is possible right now.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChViewWelcomeChatCardBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.presentation.common.message.model.WelcomeMessageContentItem
import io.channel.plugin.android.selector.ChannelOperationSelectorKt
import io.channel.plugin.android.selector.LoungeSelectorKt.bindWelcomeMessage
import io.channel.plugin.android.view.button.NewChatButton

class WelcomeChatCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewWelcomeChatCardBinding>(context, attrs, defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    /**
     * Shared by both click targets in init; while it is null, taps on the card do nothing.
     */
    var onNewChatClick: (() -> Unit)? = null

    init {
        binding.chLayoutWelcomeCardMessage.setOnClickListener {
            onNewChatClick?.invoke()
        }

        binding.chButtonWelcomeCardNewChat.setOnClickListener {
            onNewChatClick?.invoke()
        }
    }

    override fun initBinding(): ChViewWelcomeChatCardBinding =
        ChViewWelcomeChatCardBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The selectors are skipped in the layout editor preview, so that only the inflated layout
        // is drawn there.
        if (!isInEditMode) {
            bindWelcomeMessage { welcomeMessageContentItem: WelcomeMessageContentItem? ->
                if (welcomeMessageContentItem == null) return@bindWelcomeMessage
                // Null items return early, so the message already shown stays in place instead of
                // being cleared.
                binding.chViewWelcomeChat.item = welcomeMessageContentItem
            }.bind(this)

            ChannelOperationSelectorKt.bindWelcomeChatCardState { canChat: Boolean, nextOpensAt: Long?, state: ManagerWorkingStateView.State ->
                val alpha = canChat.ifTrue(1f, 0.4f)
                binding.chViewWelcomeChat.setChatItemContentAlpha(alpha)

                binding.chButtonWelcomeCardNewChat.setState(
                    NewChatButton.State.create(canChat, nextOpensAt))

                with(binding.chViewWelcomeChatManagerWorkingState) {
                    // The view is shown for every state except Hidden, and is removed from layout
                    // (GONE) rather than kept as a blank space.
                    visibility = if (state != ManagerWorkingStateView.State.Hidden) View.VISIBLE else View.GONE
                }
                binding.chViewWelcomeChatManagerWorkingState.state = state
            }.bind(this)
        }
    }
}
