package io.channel.plugin.android.feature.lounge.screens.home.view.notifications

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewUnreadNotificationContentBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.view.ChatMessageContentView

/**
 * The chats with unread messages as a stack of cards: a tap on the stack spreads it out, a tap on a spread card
 * (or on a lone one) opens that chat.
 */
internal class UnreadNotificationContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewUnreadNotificationContentBinding>(context, attrs, defStyleAttr) {

    var onChatClick: ((chatId: String) -> Unit)? = null

    override fun initBinding(): ChViewUnreadNotificationContentBinding =
        ChViewUnreadNotificationContentBinding.inflate(LayoutInflater.from(context), this, true)

    fun setItems(items: List<ChatMessageContentItem>) {
        val stack = binding.chCardStackUnreadNotification
        // One card per item, in the order of items.
        stack.setViews(items.map { item ->
            ChatMessageContentView(context).apply {
                setItem(item)
                setOnClickListener {
                    // expanded is read at tap time. On a collapsed stack of two or more, the first
                    // tap only spreads it. A lone card opens at once.
                    if (!stack.expanded && items.size > 1) {
                        stack.expand(true)
                    } else {
                        // With onChatClick unset, a tap on a spread or lone card does nothing.
                        onChatClick?.invoke(item.chatId)
                    }
                }
            }
        })
    }
}
