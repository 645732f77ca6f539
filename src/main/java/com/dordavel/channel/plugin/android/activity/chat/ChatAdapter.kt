/*
 * Turns a flat list of rows into RecyclerView holders: the placeholder marker, server messages,
 * pending sends, handling buttons and language-change notes. getItemViewType maps each row to a
 * MessageType ordinal, onCreateViewHolder maps that ordinal back to a holder, and onBindViewHolder
 * hands the row and its bubble-joining options to the holder. Host, form and user holders share
 * bindText and bindImages, which send taps, long presses and image clicks to the Listener. Typed
 * form values and form errors live on the adapter, keyed by message id, so a rebound FormHolder
 * restores them. Setting items or form errors rebinds every row.
 */
package com.dordavel.channel.plugin.android.activity.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.listener.contentview.OnActionButtonContentActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnMessageLanguageChangeActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.ConnectableMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.activity.chat.model.SendFilesItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendTextItem
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.AbsMessageTextView
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChHolderItemMessageFormBinding
import com.dordavel.channel.plugin.android.databinding.ChHolderItemMessageHostBinding
import com.dordavel.channel.plugin.android.databinding.ChHolderItemMessageUserBinding
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo
import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.feature.chat.viewholder.ChatLanguageChangeLogHolder
import io.channel.plugin.android.feature.chat.viewholder.ChatPlaceholderHolder
import io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TranslationStore
import io.channel.plugin.android.view.form.group.FormGroup
import io.channel.plugin.android.view.form.group.createFormGroup
import io.channel.plugin.android.view.form.listener.OnFormInputChangeListener

/**
 * The rows of the chat: the placeholder, host and user text bubbles (with their image files), form messages,
 * pending sends, the handling buttons and language-change notes. What is typed into a form and the server's
 * errors on it are kept here by message id, so they outlast the rows. A tap on a host text translates it, a long
 * press on a text offers to copy part of it.
 */
internal class ChatAdapter(
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The same listener object is also handed to the handling-button and language-change holders
     * and to each host text view as its link button listener.
     */
    interface Listener : OnActionButtonContentActionListener, OnHandlingButtonActionListener,
        OnMessageLanguageChangeActionListener {
        /**
         * files is every file of the message, not only the images shown; file is the one tapped.
         */
        fun onImageClick(files: List<File>, file: File)

        fun onFailedItemClick(item: SendItem)

        /**
         * values is the live map the form inputs write to, keyed by input index.
         */
        fun onFormSubmit(message: Message, values: Map<Int, Any?>)

        fun onMessageLongClick(message: Message)

        fun onTranslateClick(message: Message)

        fun onUndoTranslateClick(message: Message)

        fun onManagerClick(manager: Manager)
    }

    /**
     * Each replacement rebinds all rows with no diffing; order matters because bubble joining
     * looks at the rows directly before and after.
     */
    var items: List<Any> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Message id to input index to the value typed. Entries are created on first use by values().
     */
    private val formValues = HashMap<String, HashMap<Int, Any?>>()

    /**
     * Message id to input index to the server's error text. setFormErrors replaces a message's
     * map, and onResetError removes one input from it.
     */
    private val formErrors = HashMap<String, HashMap<Int, String>>()

    /**
     * The copy is needed because onResetError later removes entries from this map, and the
     * caller's map must stay untouched.
     */
    fun setFormErrors(messageId: String, errors: Map<Int, String>) {
        formErrors[messageId] = HashMap(errors)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * A MessageType row, such as PLACEHOLDER, is its own view type, and a pending SendItem always
     * renders as USER. Any other row class throws here.
     */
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
        // The ordinal from getItemViewType is turned back into its MessageType; USER and any type
        // not listed get a UserHolder.
        return when (MessageType.values()[viewType]) {
            MessageType.PLACEHOLDER -> ChatPlaceholderHolder.newInstance(parent)
            MessageType.HOST -> HostHolder(ChHolderItemMessageHostBinding.inflate(inflater, parent, false))
            MessageType.FORM -> FormHolder(ChHolderItemMessageFormBinding.inflate(inflater, parent, false))
            MessageType.HANDLING_BUTTON -> HandlingButtonHolder.newInstance(parent, listener)
            MessageType.LANGUAGE_CHANGE_LOG -> ChatLanguageChangeLogHolder.newInstance(parent, listener)
            else -> UserHolder(ChHolderItemMessageUserBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A row joins its neighbour only when that neighbour is a ConnectableMessageItem from the
        // same person. getOrNull gives null at both ends, so at position 0 the row above is index
        // -1, null, and the bubble is not joined to the top.
        val options = MessageRenderOptions(
            isConnected(items.getOrNull(position - 1), item),
            isConnected(items.getOrNull(position + 1), item),
        )
        // A FormHolder is a HostHolder, so it takes the HostHolder branch and its own bind
        // override runs. A HostHolder row must be a ChatMessageItem or the cast throws.
        when (holder) {
            is ChatPlaceholderHolder -> holder.bind()
            is HostHolder -> holder.bind((item as ChatMessageItem).message, options)
            is UserHolder -> holder.bind(item, options)
            is HandlingButtonHolder -> holder.bind(item as HandlingButtonItem)
            is ChatLanguageChangeLogHolder -> holder.bind(item as ChatLanguageChangeLogItem)
        }
    }

    /**
     * Lets BaseViewHolder subclasses such as FormHolder let go of per-row state when their view is
     * reused.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? BaseViewHolder)?.recycle()
    }

    /**
     * Rows that are not ConnectableMessageItem, such as the placeholder or handling buttons, never
     * join a bubble.
     */
    private fun isConnected(neighbour: Any?, item: Any): Boolean =
        neighbour is ConnectableMessageItem && neighbour.isSamePerson(item)

    /**
     * Content precedence is deleted marker, then blocks, then plain text; with none of these the
     * text view is hidden. blocks defaults to the message's own blocks, and HostHolder overrides
     * this to pass translated blocks.
     */
    private fun bindText(
        view: AbsMessageTextView,
        message: Message?,
        text: String?,
        options: MessageRenderOptions,
        blocks: List<Block>? = message?.blocks,
    ) {
        view.initViews()
        // A recycled view may have been hidden by the last branch below, so it is shown again
        // before the content is chosen.
        view.visibility = View.VISIBLE
        when {
            message?.isDeleted == true -> view.setDelete()
            !blocks.isNullOrEmpty() -> view.setBlocks(blocks)
            !text.isNullOrEmpty() -> view.setText(text)
            else -> view.visibility = View.GONE
        }
        // For pending sends, message is null, so neither an id nor buttons are passed.
        view.setActionButtons(message?.id, message?.buttons, false)
        view.setBubbleStyle(options)
        // The long press is consumed only when there is a message to report. For pending sends it
        // returns false and falls through.
        view.findViewById<View>(R.id.ch_textMessageHolder)!!.setOnLongClickListener {
            message?.let(listener::onMessageLongClick)
            message != null
        }
    }

    private fun bindImages(layout: LinearLayout, message: Message?) {
        // The layout is reused across rows, so the images of the previous row are removed first.
        layout.removeAllViews()
        // Only image files with a url are shown. With 1 or 2 images each is 120dp wide, with 3
        // each is 80dp and with 4 each is 60dp.
        val images = message?.files.orEmpty().filter { it.isImage() && it.url != null }
        // Three or more share the width of two, so none is cut off at the bubble's edge.
        val size = Utils.dpToPx(layout.context, if (images.size > 2) 240f / images.size else 120f).toInt()
        images.forEach { file ->
            layout.addView(ImageView(layout.context).apply {
                layoutParams = LinearLayout.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
                // message is non-null here because the images come from its files.
                setOnClickListener { listener.onImageClick(message!!.files!!, file) }
                GlideManager.with(context).load(file.url).into(this)
            })
        }
        // Hidden when nothing qualifies, which includes every pending send, since their message is
        // null.
        layout.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * root defaults to the host binding's root; FormHolder passes its own outer root while reusing
     * the host part of its layout.
     */
    open inner class HostHolder(
        private val binding: ChHolderItemMessageHostBinding,
        root: View = binding.root,
    ) : BaseViewHolder(root) {

        init {
            binding.chViewMessageHolderHost.setLinkButtonActionListener(listener)
        }

        open fun bind(message: Message, options: MessageRenderOptions) {
            // The manager is looked up only for "manager" senders. A bot gets a name from BotStore
            // but no click action, and any other sender type shows no name.
            val manager = ManagerStore.get().managers[message.personId]?.takeIf { message.personType == "manager" }
            // The name is shown only on the first bubble of a run from the same person.
            binding.chTextMessageHolderHostName.visibility = if (options.connectBubbleToTop()) View.GONE else View.VISIBLE
            binding.chTextMessageHolderHostName.text = when (message.personType) {
                "manager" -> manager?.name
                "bot" -> BotStore.get().bots[message.personId]?.name
                else -> null
            }
            binding.chTextMessageHolderHostName.setOnClickListener { manager?.let(listener::onManagerClick) }
            // The key combines the chat, the message and the current plug-in language, so after a
            // language change the original is shown until it is translated again. No entry means
            // ORIGIN.
            val translation = TranslationStore.get().translation[
                TranslationInfo.createKey(message.chatId, message.id, SettingsStore.get().language.get().toString())
            ]
            val state = translation?.state ?: TranslationState.ORIGIN
            // Translated blocks are used only in TRANSLATED. plainText is passed as the fallback
            // for when the chosen blocks are empty.
            bindText(
                binding.chViewMessageHolderHost, message, message.plainText, options,
                if (state == TranslationState.TRANSLATED) translation?.blocks else message.blocks,
            )
            binding.chViewMessageHolderHost.setTranslationState(state)
            binding.chViewMessageHolderHost.setOnUndoClickListener { listener.onUndoTranslateClick(message) }
            // A tap starts translation only when the showTranslation setting is on and the message
            // is still ORIGIN. While in PROGRESS or TRANSLATED, a tap does nothing, and undo goes
            // through the separate undo listener.
            binding.chViewMessageHolderHost.findViewById<View>(R.id.ch_textMessageHolder)!!.setOnClickListener {
                if (SettingsStore.get().showTranslation.get() && state == TranslationState.ORIGIN) {
                    listener.onTranslateClick(message)
                }
            }
            binding.chViewMessageHolderHost.setAlfReference(null)
            bindImages(binding.chLayoutMessageHolderHostImages, message)
        }
    }

    /**
     * A host message with its form: one group per input, and the submit button while the form is open.
     */
    inner class FormHolder(
        private val formBinding: ChHolderItemMessageFormBinding
    ) : HostHolder(formBinding.chLayoutMessageHolderFormHost, formBinding.root), OnFormInputChangeListener {

        /**
         * Set by bind and cleared on recycle; while it is null, the submit click and the input
         * callbacks do nothing.
         */
        private var message: Message? = null
        private var groups: List<FormGroup> = emptyList()

        init {
            formBinding.chButtonMessageHolderFormSubmit.setTextKey("ch.form.submit")
            // The submit sends the same live map from values() that the inputs write into.
            formBinding.chButtonMessageHolderFormSubmit.setOnClickListener {
                message?.let { listener.onFormSubmit(it, values(it.id)) }
            }
        }

        /**
         * The host part is bound first. Without a form, bind returns before the group and submit
         * steps.
         */
        override fun bind(message: Message, options: MessageRenderOptions) {
            super.bind(message, options)
            val form = message.form ?: return
            formBinding.chViewMessageHolderFormBubble.setItem(form, null)
            // The holder is reused, so the previous message's groups are released and removed
            // before this message's groups are added.
            releaseGroups()
            this.message = message
            // What was typed before wins over the input's own value.
            val values = values(message.id)
            // One group is made per input index. containsKey is used so that a value typed and
            // then cleared to null still wins over the input's default.
            groups = form.inputs.indices.map { index ->
                createFormGroup(itemView.context, form, index).also { group ->
                    group.setData(if (values.containsKey(index)) values[index] else form.inputs[index].value)
                    // With the holder as listener, each change is written into formValues through
                    // onValueChange.
                    group.listener = this
                    formBinding.chLayoutMessageHolderFormGroups.addView(group)
                }
            }
            val errors = formErrors[message.id].orEmpty()
            // Groups whose index has no error receive null.
            groups.forEach { it.handleError(errors[it.index]) }
            // Once the form is submitted the button is hidden; updateSubmit still sets its enabled
            // state.
            formBinding.chButtonMessageHolderFormSubmit.visibility = if (form.getSubmitted()) View.GONE else View.VISIBLE
            updateSubmit()
        }

        override fun onValueChange(index: Int, value: Any?) {
            message?.let { values(it.id)[index] = value }
            updateSubmit()
        }

        /**
         * Dropping an input's error can re-enable submit once no errors remain for the message.
         */
        override fun onResetError(index: Int) {
            message?.let { formErrors[it.id]?.remove(index) }
            updateSubmit()
        }

        /**
         * Enabled only when the form accepts the current values and the message has no errors
         * left. One remaining error keeps it disabled even when every value is filled.
         */
        private fun updateSubmit() {
            val message = message ?: return
            formBinding.chButtonMessageHolderFormSubmit.isEnabled =
                message.form?.canSubmit(values(message.id)) == true && formErrors[message.id].isNullOrEmpty()
        }

        private fun releaseGroups() {
            groups.forEach { it.release() }
            groups = emptyList()
            formBinding.chLayoutMessageHolderFormGroups.removeAllViews()
        }

        /**
         * Clearing message makes late callbacks from the old groups write nothing.
         */
        override fun onRecycled() {
            releaseGroups()
            message = null
        }
    }

    /**
     * The map is created on first access and the same instance is returned afterwards, so the
     * groups, onValueChange and the submit all share it.
     */
    private fun values(messageId: String): HashMap<Int, Any?> = formValues.getOrPut(messageId) { HashMap() }

    inner class UserHolder(
        private val binding: ChHolderItemMessageUserBinding
    ) : BaseViewHolder(binding.root) {

        /**
         * A row is either a sent message (ChatMessageItem) or a pending SendItem; for pending
         * sends message is null, so there are no blocks, images or long press.
         */
        fun bind(item: Any, options: MessageRenderOptions) {
            val message = (item as? ChatMessageItem)?.message
            val sendItem = item as? SendItem
            // For several files the "ch.chat.files" string is filled with the first name and the
            // remaining count; with 3 files that is the first name and 2.
            val messageText = when (sendItem) {
                is SendTextItem -> sendItem.text
                is SendFilesItem -> if (sendItem.hasMultipleFiles()) String.format(
                    ResUtils.getString(itemView.context, "ch.chat.files"), sendItem.firstFileName, sendItem.filesCount - 1
                ) else sendItem.firstFileName
                else -> message?.plainText
            }
            bindText(binding.chViewMessageHolderUser, message, messageText, options)
            bindImages(binding.chLayoutMessageHolderUserImages, message)
            // The sending label is shown only for pending sends: WAITING shows sending, FAIL shows
            // send failed.
            binding.chTextMessageHolderSendingState.apply {
                visibility = if (sendItem != null) View.VISIBLE else View.GONE
                text = when (sendItem?.state) {
                    SendingState.WAITING -> ResUtils.getString(context, "ch.chat.sending")
                    SendingState.FAIL -> ResUtils.getString(context, "ch.chat.send_failed")
                    null -> null
                }
            }
            // The listener is cleared for other rows so a recycled view does not keep the retry
            // tap of a failed row.
            itemView.setOnClickListener(
                if (sendItem?.state == SendingState.FAIL) View.OnClickListener { listener.onFailedItemClick(sendItem) }
                else null
            )
        }
    }
}
