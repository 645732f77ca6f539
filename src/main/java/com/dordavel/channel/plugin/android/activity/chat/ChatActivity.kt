package com.dordavel.channel.plugin.android.activity.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityChatBinding
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.rx.functions.Action4
import io.channel.plugin.android.activity.PhotoAlbumActivity
import io.channel.plugin.android.activity.PhotoAlbumStorage
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.feature.chat.binder.ChatInteractionBinder
import io.channel.plugin.android.feature.chat.binder.ChatTitleBinder
import io.channel.plugin.android.feature.chat.provider.keyboard.KeyboardHeightProvider
import io.channel.plugin.android.feature.chat.view.ManagerProfileBottomSheet
import io.channel.plugin.android.feature.chat.view.bottomsheet.PartialTextCopyBottomSheetDialog
import io.channel.plugin.android.feature.chat.view.footer.ChatInteractionView
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.Manager

/**
 * The chat screen: the title, the messages of one chat, and the footer to write in. Opened with a chat id, or
 * without one for a new chat.
 */
internal class ChatActivity : BaseActivity<ChPluginActivityChatBinding>(), ChatContract.View, ChatAdapter.Listener,
    ChatTextInputActionListener, ChatInputBlockActionListener, KeyboardHeightProvider.KeyboardListener {

    private lateinit var presenter: ChatContract.Presenter
    private lateinit var adapter: ChatAdapter
    private var chatInteractionBinder: ChatInteractionBinder? = null
    private var chatTitleBinder: ChatTitleBinder? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var titleManager: Manager? = null

    override fun getPresenter(): BasePresenterContract = presenter

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        initNavigation()
        adapter = ChatAdapter(this)
        binding.chRecyclerViewChat.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.chRecyclerViewChat.adapter = adapter
        binding.chViewChatTitle.setOnClickListener { titleManager?.let(::onManagerClick) }
        binding.chViewChatInteraction.apply {
            setChatTextInputActionListener(this@ChatActivity)
            setChatInputBlockActionListener(this@ChatActivity)
            setChatInputRetryClickListener { presenter.retry() }
        }
        window.decorView.post {
            val insets = ViewCompat.getRootWindowInsets(window.decorView)
                ?.getInsets(WindowInsetsCompat.Type.systemBars()) ?: Insets.NONE
            keyboardHeightProvider = KeyboardHeightProvider.newInstance(this, insets).also {
                it.addKeyboardListener(this)
                it.onResume()
            }
        }

        val chatId = getString(EXTRA_CHAT_ID)
            .takeIf { getString(EXTRA_CHAT_CONTENT_TYPE) != ChatContentType.NONE.name }
        presenter = ChatPresenter(this).also { it.init(chatId) }
        return true
    }

    override fun onResume() {
        super.onResume()
        keyboardHeightProvider?.onResume()
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider?.onPause()
    }

    override fun onDestroy() {
        keyboardHeightProvider?.removeKeyboardListener(this)
        super.onDestroy()
    }

    override fun onUserChatChanged(userChat: UserChat) {
        binding.chViewChatInteraction.initUserChat(userChat.id)
        chatInteractionBinder?.setUserChat(userChat) ?: run {
            chatInteractionBinder = ChatInteractionBinder(userChat) { binding.chViewChatInteraction.state = it }
                .also { it.bind(this) }
        }
        chatTitleBinder?.setUserChat(userChat) ?: run {
            chatTitleBinder = ChatTitleBinder(userChat, Action4 { profiles, name, _, operationTime ->
                titleManager = profiles.singleOrNull() as? Manager
                binding.chViewChatTitle.setTitle(profiles, name, operationTime)
            }).also { it.bind(this) }
        }
    }

    override fun setItems(items: List<Any>) {
        adapter.items = items
        binding.chRecyclerViewChat.scrollToPosition(items.size - 1)
    }

    override fun setTypingText(text: String?) {
        binding.chTextChatTyping.visibility = if (text != null) View.VISIBLE else View.GONE
        binding.chTextChatTyping.text = text
    }

    override fun setFormErrors(messageId: String, errors: Map<Int, String>) {
        adapter.setFormErrors(messageId, errors)
    }

    override fun onLoadError() {
        binding.chViewChatInteraction.state = ChatInteractionView.State.Default
    }

    override fun onSendClick(text: String) {
        presenter.sendText(text)
    }

    override fun onAttachmentButtonClick() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null))
    }

    override fun startNewChat(requestCode: Int, transition: Transition) {
        open(this, null, transition)
    }

    override fun startChatFromWaiting() {
        presenter.startChatFromWaiting()
    }

    override fun onActionButtonClick(messageId: String?, action: Action) {
        if (action is Action.Web) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.attributes.url)))
        }
    }

    override fun onHandlingButtonClick(id: String, name: String) {
        presenter.submitHandlingButton(id)
    }

    override fun onLanguageChangeClick(confirm: Boolean) {
        if (!confirm) {
            startActivity(Intent(this, LanguageSelectorActivity::class.java))
        }
    }

    override fun onMessageLongClick(message: Message) {
        PartialTextCopyBottomSheetDialog(this, message).show()
    }

    override fun onTranslateClick(message: Message) {
        presenter.translate(message)
    }

    override fun onUndoTranslateClick(message: Message) {
        presenter.undoTranslation(message)
    }

    override fun onManagerClick(manager: Manager) {
        ManagerProfileBottomSheet(this, manager).show()
    }

    override fun onImageClick(files: List<File>, file: File) {
        val storageId = PhotoAlbumStorage.save(files)
        startActivity(
            Intent(this, PhotoAlbumActivity::class.java)
                .putExtra("storageId", storageId)
                .putExtra("attachementId", file.id)
        )
    }

    override fun onFailedItemClick(item: SendItem) {
        presenter.resend(item)
    }

    override fun onFormSubmit(message: Message, values: Map<Int, Any?>) {
        presenter.submitForm(message, values)
    }

    override fun onKeyboardHeightChanged(height: Int) {
        binding.root.setPadding(0, 0, 0, height)
        binding.chRecyclerViewChat.scrollToPosition(adapter.itemCount - 1)
    }

    companion object {
        const val EXTRA_CHAT_CONTENT_TYPE = "chatContentType"
        const val EXTRA_CHAT_ID = "chatId"

        /**
         * Opens the chat with the id, or a new chat when it is null.
         */
        @JvmStatic
        fun open(context: android.content.Context, chatId: String?, transition: Transition) {
            IntentUtils.setNextActivity(context, ChatActivity::class.java)
                .putExtra(EXTRA_CHAT_CONTENT_TYPE, (if (chatId != null) ChatContentType.USER_CHAT else ChatContentType.NONE).name)
                .putExtra(EXTRA_CHAT_ID, chatId)
                .setTransition(transition)
                .startActivity()
        }
    }
}
