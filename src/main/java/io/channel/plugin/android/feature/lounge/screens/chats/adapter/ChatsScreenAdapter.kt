/*
 * Holds the whole list in items and rebinds every row whenever setItems replaces it, because
 * notifyDataSetChanged reports no finer change.
 */
package io.channel.plugin.android.feature.lounge.screens.chats.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.view.ChatMessageContentView

/**
 * The user's chats, one row each: a tap opens the chat, a long press offers to leave it.
 */
internal class ChatsScreenAdapter(
    private val onChatClick: (ChatMessageContentItem) -> Unit,
    private val onChatLongClick: (ChatMessageContentItem) -> Unit,
) : RecyclerView.Adapter<ChatsScreenAdapter.Holder>(), ChatsScreenAdapterContract.Model {

    /**
     * Only setItems replaces it; outside readers see it read-only.
     */
    var items: List<ChatMessageContentItem> = emptyList()
        private set

    override fun setItems(items: List<ChatMessageContentItem>, onApplied: () -> Unit) {
        this.items = items
        notifyDataSetChanged()
        // Runs right after the change is announced, in the same call.
        onApplied()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ChatMessageContentView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.setItem(item)
        // Listeners are set on every bind so a recycled row reports its current item, not the one
        // it showed before.
        holder.view.setOnClickListener { onChatClick(item) }
        holder.view.setOnLongClickListener {
            onChatLongClick(item)
            // Returning true consumes the long press, so no tap follows it.
            true
        }
    }

    class Holder(val view: ChatMessageContentView) : RecyclerView.ViewHolder(view)
}
