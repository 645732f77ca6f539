package com.dordavel.channel.plugin.android.activity.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.activity.chat.listener.contentview.OnActionButtonContentActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnMessageLanguageChangeActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.ConnectableMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendTextItem
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.AbsMessageTextView
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChHolderItemMessageHostBinding
import com.dordavel.channel.plugin.android.databinding.ChHolderItemMessageUserBinding
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.feature.chat.viewholder.ChatLanguageChangeLogHolder
import io.channel.plugin.android.feature.chat.viewholder.ChatPlaceholderHolder
import io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

/**
 * The rows of the chat: the placeholder, host and user text bubbles (with their image files), pending sends,
 * the handling buttons and language-change notes.
 */
internal class ChatAdapter(
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener : OnActionButtonContentActionListener, OnHandlingButtonActionListener,
        OnMessageLanguageChangeActionListener {
        fun onImageClick(files: List<File>, file: File)

        fun onFailedItemClick(item: SendItem)
    }

    var items: List<Any> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is MessageType -> item
        is ChatMessageItem -> item.type
        is SendItem -> MessageType.USER
        is HandlingButtonItem -> MessageType.HANDLING_BUTTON
        is ChatLanguageChangeLogItem -> MessageType.LANGUAGE_CHANGE_LOG
        else -> throw IllegalArgumentException("no row for $item")
    }.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (MessageType.values()[viewType]) {
            MessageType.PLACEHOLDER -> ChatPlaceholderHolder.newInstance(parent)
            MessageType.HOST -> HostHolder(ChHolderItemMessageHostBinding.inflate(inflater, parent, false))
            MessageType.HANDLING_BUTTON -> HandlingButtonHolder.newInstance(parent, listener)
            MessageType.LANGUAGE_CHANGE_LOG -> ChatLanguageChangeLogHolder.newInstance(parent, listener)
            else -> UserHolder(ChHolderItemMessageUserBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val options = MessageRenderOptions(
            isConnected(items.getOrNull(position - 1), item),
            isConnected(items.getOrNull(position + 1), item),
        )
        when (holder) {
            is ChatPlaceholderHolder -> holder.bind()
            is HostHolder -> holder.bind((item as ChatMessageItem).message, options)
            is UserHolder -> holder.bind(item, options)
            is HandlingButtonHolder -> holder.bind(item as HandlingButtonItem)
            is ChatLanguageChangeLogHolder -> holder.bind(item as ChatLanguageChangeLogItem)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? BaseViewHolder)?.recycle()
    }

    private fun isConnected(neighbour: Any?, item: Any): Boolean =
        neighbour is ConnectableMessageItem && neighbour.isSamePerson(item)

    private fun bindText(view: AbsMessageTextView, message: Message?, text: String?, options: MessageRenderOptions) {
        view.initViews()
        view.visibility = View.VISIBLE
        when {
            message?.isDeleted == true -> view.setDelete()
            !message?.blocks.isNullOrEmpty() -> view.setBlocks(message!!.blocks!!)
            !text.isNullOrEmpty() -> view.setText(text)
            else -> view.visibility = View.GONE
        }
        view.setActionButtons(message?.id, message?.buttons, false)
        view.setBubbleStyle(options)
    }

    private fun bindImages(layout: LinearLayout, message: Message?) {
        layout.removeAllViews()
        val images = message?.files.orEmpty().filter { it.isImage() && it.url != null }
        val size = Utils.dpToPx(layout.context, 120f).toInt()
        images.forEach { file ->
            layout.addView(ImageView(layout.context).apply {
                layoutParams = LinearLayout.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener { listener.onImageClick(message!!.files!!, file) }
                GlideManager.with(context).load(file.url).into(this)
            })
        }
        layout.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
    }

    inner class HostHolder(
        private val binding: ChHolderItemMessageHostBinding
    ) : BaseViewHolder(binding.root) {

        init {
            binding.chViewMessageHolderHost.setLinkButtonActionListener(listener)
        }

        fun bind(message: Message, options: MessageRenderOptions) {
            binding.chTextMessageHolderHostName.visibility = if (options.connectBubbleToTop()) View.GONE else View.VISIBLE
            binding.chTextMessageHolderHostName.text = when (message.personType) {
                "manager" -> ManagerStore.get().managers[message.personId]?.name
                "bot" -> BotStore.get().bots[message.personId]?.name
                else -> null
            }
            bindText(binding.chViewMessageHolderHost, message, message.plainText, options)
            binding.chViewMessageHolderHost.setAlfReference(null)
            bindImages(binding.chLayoutMessageHolderHostImages, message)
        }
    }

    inner class UserHolder(
        private val binding: ChHolderItemMessageUserBinding
    ) : BaseViewHolder(binding.root) {

        fun bind(item: Any, options: MessageRenderOptions) {
            val message = (item as? ChatMessageItem)?.message
            val sendItem = item as? SendTextItem
            bindText(binding.chViewMessageHolderUser, message, message?.plainText ?: sendItem?.text, options)
            bindImages(binding.chLayoutMessageHolderUserImages, message)
            binding.chTextMessageHolderSendingState.apply {
                visibility = if (sendItem != null) View.VISIBLE else View.GONE
                text = when (sendItem?.state) {
                    SendingState.WAITING -> ResUtils.getString(context, "ch.chat.sending")
                    SendingState.FAIL -> ResUtils.getString(context, "ch.chat.send_failed")
                    null -> null
                }
            }
            itemView.setOnClickListener(
                if (sendItem?.state == SendingState.FAIL) View.OnClickListener { listener.onFailedItemClick(sendItem) }
                else null
            )
        }
    }
}
