/*
 * Drives the chat screen. init either opens the given chat or first creates one and then opens it;
 * open joins the chat on the socket, loads the chat and then its newest messages, and fetches app
 * commands alongside. Server messages are kept by id in messages and the user's pending sends by
 * request id in sendItems. When a server message carrying a request id arrives, upsertMessage
 * drops the matching pending send. Every change ends in updateItems, which pushes a freshly built
 * row list once the first message page has arrived. Socket events come in through RxBus to
 * onEvent, and release leaves the chat on the socket.
 */
package com.dordavel.channel.plugin.android.activity.chat

import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendFilesItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendTextItem
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.enumerate.TranslationState
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.model.repo.MessageRepo
import com.dordavel.channel.plugin.android.model.repo.TranslationRepo
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import com.dordavel.channel.plugin.android.network.RestSubscriber
import com.dordavel.channel.plugin.android.util.RequestUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.okhttp3.MediaType
import com.dordavel.okhttp3.RequestBody
import com.dordavel.rx.Observable
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.extension.runSuspendCatching
import io.channel.plugin.android.feature.chat.command.input.CommandInputState
import io.channel.plugin.android.feature.chat.command.overlay.command_list.AppCommand
import io.channel.plugin.android.feature.chat.model.AutoCompleteArg
import io.channel.plugin.android.feature.chat.model.CommandActionResult
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.event.Trigger
import io.channel.plugin.android.model.request_body.CallCommandAutoCompleteRequestBody
import io.channel.plugin.android.model.request_body.CallCommandRequestBody
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.FooterCategoryStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TimerStore
import io.channel.plugin.android.store.TranslationStore
import io.channel.plugin.android.util.MessageParserUtils

/**
 * Loads a chat (creating it first when it is new), keeps its messages and the user's pending sends, and follows
 * the chat on the socket while the screen is open.
 */
internal class ChatPresenter(
    private val view: ChatContract.View
) : BasePresenter(), ChatContract.Presenter {

    /**
     * Null until open runs; most actions return early while it is null.
     */
    private var chatId: String? = null
    private var userChat: UserChat? = null
    /**
     * Keyed by message id, so a later copy of a message replaces the earlier one. Display order
     * comes from sorting in updateItems, not from insertion.
     */
    private val messages = LinkedHashMap<String, Message>()
    /**
     * Pending sends keyed by request id, the same id the server echoes back on the sent message.
     */
    private val sendItems = LinkedHashMap<String, SendItem>()
    /**
     * Shown on the handling buttons; set on submit, and cleared on failure and whenever the user
     * chat changes.
     */
    private var handlingClicked = false
    /**
     * Until the first message page arrives, updateItems pushes nothing, so the view never gets a
     * row list without the history.
     */
    private var loaded = false
    /**
     * Keyed by person type plus person id, so one person typing counts once.
     */
    private val typings = LinkedHashMap<String, Typing>()

    override fun init(chatId: String?) {
        // Socket events are taken from the start; onEvent filters them by chatId, which open sets.
        RxBus.bind({ onEvent(it) }, this, BindAction.BIND_SOCKET)
        if (chatId != null) {
            open(chatId)
        } else {
            // A new chat is created on the server and then opened by the id it answers with. No
            // chat in the answer counts as a load error.
            Api.createUserChat()
                .onError { view.onLoadError() }
                .call { repo ->
                    repo.update()
                    repo.userChat?.let { open(it.id) } ?: view.onLoadError()
                }
                .bind(this)
        }
    }

    private fun open(chatId: String) {
        this.chatId = chatId
        SocketManager.get().join(chatId)
        load()
        loadAppCommands()
    }

    /**
     * Nothing is done without a channel, and failures are dropped. Only commands whose app appears
     * in the same response are kept.
     */
    private fun loadAppCommands() {
        val channelId = ChannelStore.get().channelState.get()?.id ?: return
        presenterScope.launch {
            runSuspendCatching { ApiService.appStoreApi.awaitGetApps(channelId) }.getOrNull()?.let { response ->
                val apps = response.apps.associateBy { it.id }
                view.setAppCommands(response.commands.mapNotNull { command ->
                    apps[command.appId]?.let { AppCommand(it, command) }
                })
            }
        }
    }

    /**
     * Each parameter is sent with a flag marking whether it is the focused one. Failures are
     * dropped, and the view only gets choices on success.
     */
    override fun autoComplete(state: CommandInputState) {
        val chatId = chatId ?: return
        val channelId = ChannelStore.get().channelState.get()?.id ?: return
        val focused = state.focusedParameter ?: return
        val body = CallCommandAutoCompleteRequestBody(
            chat = CallCommandAutoCompleteRequestBody.Input(chatId, "userChat"),
            input = state.paramStates.map { AutoCompleteArg(it == focused, it.param.defaultName, it.inputValue) },
            language = SettingsStore.get().language.get().toString(),
        )
        presenterScope.launch(BindAction.FETCH_AUTO_COMPLETE) {
            runSuspendCatching {
                ApiService.appStoreApi.awaitCallCommandAutoComplete(
                    channelId, state.command.appId, state.command.defaultName, body
                )
            }.getOrNull()?.let { view.setCommandChoices(state, it.choices) }
        }
    }

    /**
     * Only Web and Wam actions become results; any other action reports null, and a failed call
     * reports onCommandFailed.
     */
    override fun callCommand(state: CommandInputState) {
        val chatId = chatId ?: return
        val channelId = ChannelStore.get().channelState.get()?.id ?: return
        val body = CallCommandRequestBody(
            chat = CallCommandRequestBody.Input(chatId, "userChat"),
            input = state.createParamMap().mapValues { it.value.value as Any },
            trigger = Trigger.Manual,
            language = SettingsStore.get().language.get().toString(),
        )
        presenterScope.launch {
            runSuspendCatching {
                ApiService.appStoreApi.awaitCallCommand(channelId, state.command.appId, state.command.defaultName, body)
            }.onSuccess { action ->
                view.onCommandResult(
                    when (action) {
                        is Action.Web -> CommandActionResult.Web(action)
                        is Action.Wam -> CommandActionResult.Wam(action)
                        else -> null
                    }
                )
            }.onFailure { view.onCommandFailed() }
        }
    }

    /**
     * If creating the chat failed, there is no id yet, so creation is tried again; otherwise the
     * chat is reloaded.
     */
    override fun retry() {
        if (chatId == null) init(null) else load()
    }

    /**
     * Footer categories are fetched only when the store is empty. Messages are requested only
     * after the chat itself has arrived.
     */
    private fun load() {
        val chatId = chatId ?: return
        if (FooterCategoryStore.get().isEmpty()) {
            presenterScope.launch {
                ApiService.frontApi.getFooterCategories()
            }
        }
        ChannelStore.get().channelState.get()?.let { Api.getOperationsAndOperators(it.id).call().bind(this) }
        Api.handleUserChat(chatId, null)
            .onError { view.onLoadError() }
            .call { repo ->
                repo.update()
                repo.userChat?.let(::setUserChat)
                fetchMessages(chatId)
            }
            .bind(this)
    }

    /**
     * Asks for the newest MESSAGE_LIMIT messages in descending order; updateItems sorts them
     * afterwards. The chat is marked read after they arrive.
     */
    private fun fetchMessages(chatId: String) {
        Api.getMessages(chatId, null, MESSAGE_LIMIT, "desc")
            .onError { view.onLoadError() }
            .call { repo ->
                repo.update()
                repo.messages?.forEach(::putMessage)
                loaded = true
                updateItems()
                Api.read(chatId).run()
            }
            .bind(this)
    }

    /**
     * A new chat state comes with fresh handling buttons, so the clicked flag is reset.
     */
    private fun setUserChat(userChat: UserChat) {
        this.userChat = userChat
        handlingClicked = false
        TimerStore.get().now.set(System.currentTimeMillis())
        view.onUserChatChanged(userChat)
        updateItems()
    }

    override fun sendText(text: String) {
        val chatId = chatId ?: return
        send(SendTextItem(chatId, null, text))
    }

    /**
     * Only a failed send is retried; a tap while it is still WAITING is ignored.
     */
    override fun resend(item: SendItem) {
        if (item.state == SendingState.FAIL) {
            send(item.recreateWithSendingStateOf(SendingState.WAITING))
        }
    }

    override fun sendFiles(files: List<FileItem>) {
        val chatId = chatId ?: return
        send(SendFilesItem(chatId, null, files))
    }

    /**
     * The pending item is shown before the request starts. Its request id goes into the form, so
     * the server's message carries it back and upsertMessage removes the pending row. Text is sent
     * both as plainText and as one text block.
     */
    private fun send(item: SendItem) {
        val chatId = item.chatId ?: return
        val text = (item as? SendTextItem)?.text
        val files = (item as? SendFilesItem)?.files
        // An item that is neither text nor files is not sent.
        if (text == null && files == null) return
        sendItems[item.requestId] = item
        updateItems()
        val form = RequestUtils.form().set("requestId", item.requestId)
        val request = if (files != null) {
            // Each file is uploaded in turn; the message then carries what the uploads answered.
            Api(Observable.from(files).concatMap { upload(chatId, it) }.toList()
                .flatMap { Api.getApi().sendMessage(chatId, form.set("files", it).create()) })
        } else {
            Api.sendMessage(chatId, form
                .set("plainText", text)
                .set("blocks", listOf(mapOf("type" to "text", "value" to text)))
                .create())
        }
        request.run(object : RestSubscriber<MessageRepo>() {
            override fun onSuccess(repo: MessageRepo) {
                repo.message?.let(::upsertMessage)
            }

            // The send is marked failed only if it is still pending; if its message already
            // arrived, for example over the socket, the row is not brought back.
            override fun onError(e: Throwable?) {
                if (sendItems.containsKey(item.requestId)) {
                    sendItems[item.requestId] = item.recreateWithSendingStateOf(SendingState.FAIL)
                    updateItems()
                }
            }
        })
    }

    /**
     * defer postpones reading the file until subscription, so each upload reads its bytes only
     * when concatMap reaches it. The whole file is read into memory.
     */
    private fun upload(chatId: String, file: FileItem): Observable<Map<String, Any>> = Observable.defer {
        val resolver = ChannelIO.getAppContext()!!.contentResolver
        val bytes = resolver.openInputStream(file.uri)!!.use { it.readBytes() }
        val body = RequestBody.create(resolver.getType(file.uri)?.let(MediaType::parse), bytes)
        val channelId = ChannelStore.get().channelState.get()?.id.orEmpty()
        Api.getMediaApi().uploadFile(channelId, chatId, file.name.orEmpty(), body)
    }

    override fun startChatFromWaiting() {
        load()
    }

    /**
     * The buttons show as clicked at once. On success the message is added and the chat reloaded;
     * that reload resets the flag through setUserChat.
     */
    override fun submitHandlingButton(buttonId: String) {
        val chatId = chatId ?: return
        handlingClicked = true
        updateItems()
        Api.submitWorkflowButton(chatId, buttonId, Utils.generateRequestId(System.currentTimeMillis()))
            .onError {
                handlingClicked = false
                updateItems()
            }
            .call { repo ->
                repo.message?.let(::upsertMessage)
                load()
            }
            .bind(this)
    }

    /**
     * PROGRESS is stored first, so further taps do nothing, because the adapter only translates in
     * ORIGIN. An error returns to ORIGIN so that a later tap can try again.
     */
    override fun translate(message: Message) {
        val chatId = chatId ?: return
        val language = SettingsStore.get().language.get().toString()
        val key = TranslationInfo.createKey(chatId, message.id, language)
        setTranslation(TranslationInfo(key, TranslationState.PROGRESS))
        Api.getTranslatedMessage(chatId, message.id, language).run(object : RestSubscriber<TranslationRepo>() {
            override fun onSuccess(repo: TranslationRepo) {
                val blocks = repo.blocks.orEmpty()
                MessageParserUtils.parseBlocks(blocks, null, chatId)
                setTranslation(TranslationInfo(key, TranslationState.TRANSLATED, blocks))
            }

            override fun onError(e: Throwable?) {
                setTranslation(TranslationInfo(key, TranslationState.ORIGIN))
            }
        })
    }

    /**
     * Undo is local only: it stores ORIGIN for the same key and sends no request.
     */
    override fun undoTranslation(message: Message) {
        val language = SettingsStore.get().language.get().toString()
        setTranslation(TranslationInfo(TranslationInfo.createKey(chatId, message.id, language), TranslationState.ORIGIN))
    }

    /**
     * The adapter reads translations from the store while binding, so rows are rebuilt after each
     * change.
     */
    private fun setTranslation(info: TranslationInfo) {
        TranslationStore.get().translation.upsert(info)
        updateItems()
    }

    /**
     * For example, an error whose field matches the binding key of input 1 becomes {1: its
     * message}. Errors naming a field that no input has are dropped.
     */
    override fun submitForm(message: Message, values: Map<Int, Any?>) {
        val chatId = chatId ?: return
        val form = message.form ?: return
        Api.submitForm(chatId, message.id, form.createRequestBody(values))
            .onError { e ->
                // The server names the refused profile fields; an input answers for the field of its binding key.
                view.setFormErrors(message.id, e.response?.errors.orEmpty().mapNotNull { error ->
                    form.inputs.indexOfFirst { it.getKey() == error.field }
                        .takeIf { it >= 0 }
                        ?.let { it to error.message.orEmpty() }
                }.toMap())
            }
            .call { repo -> repo.message?.let(::upsertMessage) }
            .bind(this)
    }

    /**
     * Messages of other chats are ignored. A message echoing a request id replaces its pending
     * send.
     */
    private fun upsertMessage(message: Message) {
        if (message.chatId != chatId) return
        putMessage(message)
        message.requestId?.let { sendItems.remove(it) }
        updateItems()
    }

    /**
     * Blocks are parsed before the message is stored, and a message with the same id overwrites
     * the earlier one.
     */
    private fun putMessage(message: Message) {
        message.blocks?.let { MessageParserUtils.parseBlocks(it, message.marketing, message.chatId.orEmpty()) }
        messages[message.id] = message
    }

    /**
     * A message from anyone but the user also ends that sender's typing indicator and marks the
     * chat read. The user's own typing is ignored; "start" adds a typist and any other action
     * removes them.
     */
    private fun onEvent(event: Any) {
        when (event) {
            is Message -> if (event.chatId == chatId) {
                upsertMessage(event)
                if (event.personType != "user") {
                    event.personId?.let { typings.remove(event.personType + it) }
                    updateTyping()
                    chatId?.let { Api.read(it).run() }
                }
            }
            is UserChat -> if (event.id == chatId) setUserChat(event)
            is Typing -> if (event.chatId == chatId && event.personType != "user") {
                val key = event.personType + event.personId
                if (event.action == "start") typings[key] = event else typings.remove(key)
                updateTyping()
            }
        }
    }

    /**
     * Typing managers and bots are named from their stores, and unknown ones are left out. An
     * empty list sends null, meaning nobody is typing.
     */
    private fun updateTyping() {
        val names = typings.values.mapNotNull {
            when (it.personType) {
                "manager" -> ManagerStore.get().managers[it.personId]?.name
                "bot" -> BotStore.get().bots[it.personId]?.name
                else -> null
            }
        }
        view.setTypingText(
            if (names.isEmpty()) null else String.format(ResUtils.getString("ch.chat.typing"), names.joinToString())
        )
    }

    /**
     * The rows are built in this order: the placeholder, then messages and pending sends merged
     * and sorted by primaryKey and then createdAt, then the handling buttons when the chat has
     * any.
     */
    private fun updateItems() {
        if (!loaded) return
        val rows = ArrayList<Any>()
        rows.add(MessageType.PLACEHOLDER)
        val messageItems: List<MessageItem> = messages.values.map(::ChatMessageItem) + sendItems.values
        rows.addAll(messageItems.sortedWith(compareBy<MessageItem> { it.primaryKey }.thenBy { it.createdAt }))
        userChat?.handling?.buttons?.takeIf { it.isNotEmpty() }?.let {
            rows.add(HandlingButtonItem(it, handlingClicked))
        }
        view.setItems(rows)
    }

    /**
     * The chat is left on the socket before the base class releases the rest.
     */
    override fun release() {
        chatId?.let { SocketManager.get().leave(it) }
        super.release()
    }

    companion object {
        private const val MESSAGE_LIMIT = 50
    }
}
