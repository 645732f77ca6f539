/*
 * Acts as the view side of a presenter, which pushes in the chat, list items, typing text and
 * command results through the View methods. The footer, adapter and overlay send user events back
 * to the presenter through the listener methods. A command flow runs alongside the messages. Typed
 * text picks the overlay, and choosing a command switches the footer to command mode. commandState
 * holds the parameters until the command runs or is cancelled. The keyboard height is applied as
 * bottom padding, so the list stays above the keyboard.
 */
package com.dordavel.channel.plugin.android.activity.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatCommandInputActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityChatBinding
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.rx.functions.Action4
import io.channel.plugin.android.activity.PhotoAlbumActivity
import io.channel.plugin.android.activity.PhotoAlbumStorage
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.feature.chat.binder.ChatInteractionBinder
import io.channel.plugin.android.feature.chat.binder.ChatTitleBinder
import io.channel.plugin.android.feature.chat.command.input.CommandInputState
import io.channel.plugin.android.feature.chat.command.input.CommandParamState
import io.channel.plugin.android.feature.chat.command.input.CommandParamStateType
import io.channel.plugin.android.feature.chat.command.overlay.command_list.AppCommand
import io.channel.plugin.android.feature.chat.command.overlay.command_list.CommandOverlayPlugin
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.feature.chat.model.CommandActionResult
import io.channel.plugin.android.feature.chat.overlay.ChoicesState
import io.channel.plugin.android.feature.chat.overlay.ParameterDescriptionState
import io.channel.plugin.android.feature.chat.overlay.ParameterOverlayState
import io.channel.plugin.android.feature.chat.provider.keyboard.KeyboardHeightProvider
import io.channel.plugin.android.feature.chat.view.ManagerProfileBottomSheet
import io.channel.plugin.android.feature.chat.view.bottomsheet.PartialTextCopyBottomSheetDialog
import io.channel.plugin.android.feature.chat.view.footer.ChatInteractionView
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.Choice
import io.channel.plugin.android.model.api.Command
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.api.ParamDefinition

/**
 * The chat screen: the title, the messages of one chat, and the footer to write in. Opened with a chat id, or
 * without one for a new chat.
 */
internal class ChatActivity : BaseActivity<ChPluginActivityChatBinding>(), ChatContract.View, ChatAdapter.Listener,
    ChatTextInputActionListener, ChatInputBlockActionListener, KeyboardHeightProvider.KeyboardListener,
    ChatInputStateChangedListener, ChatCommandInputActionListener {

    /**
     * Assigned at the end of onActivityCreate; the retry listener set earlier reads it only when
     * clicked, by which time it exists.
     */
    private lateinit var presenter: ChatContract.Presenter
    private lateinit var adapter: ChatAdapter
    /**
     * Both binders are created on the first chat update and then reused for later ones.
     */
    private var chatInteractionBinder: ChatInteractionBinder? = null
    private var chatTitleBinder: ChatTitleBinder? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    /**
     * Stays null unless the title shows exactly one profile and it is a Manager; while null,
     * tapping the title does nothing.
     */
    private var titleManager: Manager? = null
    private val commandOverlayPlugin = CommandOverlayPlugin()
    /**
     * Holds the last text from the footer, so a command started later begins from what was typed.
     */
    private var typedText = ""
    /**
     * Non-null means the footer is in command mode; null means plain text mode.
     */
    private var commandState: CommandInputState? = null

    override fun getPresenter(): BasePresenterContract = presenter

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        initNavigation().addButton(GlobalNavigation.Button.BACK)
        adapter = ChatAdapter(this)
        // stackFromEnd keeps a short list against the bottom, next to the footer, the way a chat
        // reads.
        binding.chRecyclerViewChat.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.chRecyclerViewChat.adapter = adapter
        binding.chViewChatTitle.setOnClickListener { titleManager?.let(::onManagerClick) }
        binding.chViewChatInteraction.apply {
            setChatTextInputActionListener(this@ChatActivity)
            setChatInputBlockActionListener(this@ChatActivity)
            setChatInputRetryClickListener { presenter.retry() }
            setChatInputStateChangedListener(this@ChatActivity)
            setChatCommandInputActionListener(this@ChatActivity)
        }
        binding.chViewChatOverlay.apply {
            onCommandClick = ::startCommand
            onChoiceClick = ::fillFocusedParameter
            onParameterClick = ::addParameter
        }
        // Posting waits until the decor view is attached, since before that it has no root insets;
        // Insets.NONE stands in when none are available.
        window.decorView.post {
            val insets = ViewCompat.getRootWindowInsets(window.decorView)
                ?.getInsets(WindowInsetsCompat.Type.systemBars()) ?: Insets.NONE
            keyboardHeightProvider = KeyboardHeightProvider.newInstance(this, insets).also {
                it.addKeyboardListener(this)
                // The provider can be created after this activity's onResume has already run, so
                // it is started here; later onResume and onPause calls reach it through the
                // null-safe calls.
                it.onResume()
            }
        }

        // The id is used only when the content type is not NONE; open with a null id writes NONE,
        // so chatId becomes null and the presenter starts a new chat.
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
        // The listener is detached before teardown, so no keyboard change reaches a destroyed
        // screen.
        keyboardHeightProvider?.removeKeyboardListener(this)
        super.onDestroy()
    }

    override fun onUserChatChanged(userChat: UserChat) {
        binding.chViewChatInteraction.initUserChat(userChat.id)
        // When no binder exists yet, the elvis branch creates and binds one; otherwise the
        // existing binder is given the new chat.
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
        // Jumps to the newest item after every replacement of the list.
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
        // A load error puts the footer back into its Default state.
        binding.chViewChatInteraction.state = ChatInteractionView.State.Default
    }

    override fun onSendClick(text: String) {
        presenter.sendText(text)
    }

    @Suppress("DEPRECATION")
    override fun onAttachmentButtonClick() {
        // Asks any image picker for one or more images; the answer comes back in onActivityResult
        // under FILES_REQUEST_CODE.
        startActivityForResult(
            Intent.createChooser(
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), null
            ),
            FILES_REQUEST_CODE
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled picks and results with no data are ignored.
        if (requestCode != FILES_REQUEST_CODE || resultCode != RESULT_OK || data == null) return
        // Several picks arrive as clipData, while a single pick may set only data; when neither is
        // present the list is empty. Picking three images gives three uris.
        val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data.data)
        // An empty list sends nothing; otherwise each uri is sent with its display name.
        uris.takeIf { it.isNotEmpty() }?.let { presenter.sendFiles(it.map { uri -> FileItem(uri, displayName(uri)) }) }
    }

    /**
     * Asks the content provider for the file's display name, and the cursor is closed by use. With
     * no cursor or no row, it falls back to the uri's last path segment, which can itself be null.
     */
    private fun displayName(uri: Uri): String? =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment

    override fun startNewChat(requestCode: Int, transition: Transition) {
        // The request code is ignored; this screen is opened again with no chat id, which makes a
        // new chat.
        open(this, null, transition)
    }

    override fun startChatFromWaiting() {
        presenter.startChatFromWaiting()
    }

    override fun onActionButtonClick(messageId: String?, action: Action) {
        // Only Web actions open something, a viewer for their URL; every other action type does
        // nothing here.
        if (action is Action.Web) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.attributes.url)))
        }
    }

    override fun setAppCommands(appCommands: List<AppCommand>) {
        commandOverlayPlugin.appCommands = appCommands
        // The command button is offered only when at least one app command exists.
        binding.chViewChatInteraction.setCommandButtonAvailable(appCommands.isNotEmpty())
    }

    override fun onChatInputStateChanged(text: String) {
        typedText = text
        // Typed text drives the command list only in text mode; in command mode the overlay
        // follows commandState instead.
        if (commandState == null) {
            binding.chViewChatOverlay.setState(commandOverlayPlugin.getOverlayState(text))
        }
    }

    private fun startCommand(command: Command) {
        val state = CommandInputState.create(command, typedText)
        commandState = state
        binding.chViewChatInteraction.inputMode = InputMode.Command
        // The state from create is replaced so that focus starts on the first parameter, or on the
        // placeholder when the command has none.
        onCommandInputStateChanged(
            state.copy(
                focusedElement = state.paramStates.firstOrNull()?.let { CommandInputState.FocusedElement.Param(it.param.id) }
                    ?: CommandInputState.FocusedElement.Placeholder
            )
        )
    }

    override fun onCommandInputStateChanged(state: CommandInputState) {
        commandState = state
        binding.chViewChatInteraction.setCommandState(state)
        showCommandOverlay(state)
        // Auto-complete parameters ask the presenter for choices, and these come back through
        // setCommandChoices.
        if (state.focusedParameter?.param?.autoComplete == true) {
            presenter.autoComplete(state)
        }
    }

    override fun setCommandChoices(state: CommandInputState, choices: List<Choice>) {
        val current = commandState ?: return
        // Choices are applied only if the focused parameter is still the one they were asked for.
        // If focus moved from A to B first, the late answer for A is dropped; once the command has
        // ended, every answer is dropped.
        if (current.focusedParameter?.param == state.focusedParameter?.param) {
            commandState = current.copy(choices = choices)
            showCommandOverlay(current.copy(choices = choices))
        }
    }

    private fun showCommandOverlay(state: CommandInputState) {
        val focused = state.focusedParameter
        binding.chViewChatOverlay.setState(
            when {
                // With nothing focused, the overlay lists the command's parameters not yet added.
                // If a, b and c exist and a was added, it shows b and c; once all are added, the
                // overlay is cleared with null.
                focused == null -> state.command.paramDefinitions.orEmpty()
                    .filter { param -> state.paramStates.none { it.param == param } }
                    .takeIf { it.isNotEmpty() }
                    ?.let(::ParameterOverlayState)
                // Errors are shown only once showError is set, which onCommandExecute does; a
                // field being edited does not show them.
                focused.param.autoComplete ->
                    ChoicesState(focused.param.description, errorOf(focused).takeIf { focused.showError }, state.choices)
                else -> ParameterDescriptionState(
                    focused.param.description,
                    errorOf(focused).takeIf { focused.showError },
                    focused.param.required,
                    focused.param.type,
                )
            }
        )
    }

    private fun errorOf(paramState: CommandParamState): CommandParamStateType.Error? {
        // Surrounding spaces are ignored, so a value of only spaces counts as empty.
        val value = paramState.inputValue.trim()
        return when {
            // An empty value is an error only for a required parameter; an empty optional one
            // passes.
            value.isEmpty() ->
                if (paramState.param.required) CommandParamStateType.Error.Required else null
            // STRING parameters never get InvalidType; any other type fails when TypedValue.create
            // turns the value into a Text.
            paramState.param.type != ParamDefinition.Type.STRING
                    && ParamDefinition.TypedValue.create(paramState.param.type, value) is ParamDefinition.TypedValue.Text ->
                CommandParamStateType.Error.InvalidType
            else -> null
        }
    }

    private fun fillFocusedParameter(choice: Choice) {
        val state = commandState ?: return
        val focused = state.focusedParameter ?: return
        val value = choice.valueAsString
        onCommandInputStateChanged(
            state.updateParamState(
                focused.copy(inputValue = value, textSelection = IntRange(value.length, value.length), isError = false, showError = false)
            )
        )
    }

    private fun addParameter(param: ParamDefinition) {
        val state = commandState ?: return
        // The new parameter starts empty and takes the focus, so the overlay switches to its
        // description or choices.
        onCommandInputStateChanged(
            state.updateParamState(CommandParamState(param, "", IntRange.EMPTY, isError = false, showError = false))
                .copy(focusedElement = CommandInputState.FocusedElement.Param(param.id))
        )
    }

    override fun onCommandExecute(state: CommandInputState) {
        // A second execute while a call is in flight is ignored.
        if (commandState?.isProcessing == true) return
        // Required parameters taken off are put back, so they can be marked as well.
        val missing = state.command.paramDefinitions.orEmpty()
            .filter { param -> param.required && state.paramStates.none { it.param == param } }
            .map { CommandParamState(it, "", IntRange.EMPTY, isError = false, showError = false) }
        // Every parameter is checked, and showError is set to isError, so all errors appear
        // together rather than one at a time.
        val checked = (state.paramStates + missing).map {
            val isError = errorOf(it) != null
            it.copy(isError = isError, showError = isError)
        }
        val firstError = checked.firstOrNull { it.isError }
        // On any error the command is not called; focus goes to the first failing parameter in
        // list order.
        if (firstError != null) {
            onCommandInputStateChanged(
                state.copy(paramStates = checked, focusedElement = CommandInputState.FocusedElement.Param(firstError.param.id))
            )
        } else {
            // Marking processing before the call blocks repeats until a result, a failure or a
            // cancel arrives.
            commandState = state.copy(isProcessing = true)
            presenter.callCommand(state)
        }
    }

    override fun onCommandResult(result: CommandActionResult?) {
        // Command mode ends before the result is acted on, so the footer is in text mode whatever
        // the result is.
        endCommand()
        when (result) {
            is CommandActionResult.Web -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.webAction.attributes.url)))
            // No screen here runs an app's own web module.
            is CommandActionResult.Wam ->
                Toast.makeText(this, ResUtils.getString(this, "ch.command.wam_unsupported"), Toast.LENGTH_SHORT).show()
            // A null result only ends command mode.
            null -> Unit
        }
    }

    override fun onCommandFailed() {
        // A failure keeps command mode and the entered values and clears only the processing flag,
        // so the user can run the command again.
        commandState = commandState?.copy(isProcessing = false)
    }

    override fun onCommandCancel() {
        endCommand()
    }

    private fun endCommand() {
        // Clearing the state, the overlay and the input mode together returns the footer to plain
        // text mode.
        commandState = null
        binding.chViewChatOverlay.setState(null)
        binding.chViewChatInteraction.inputMode = InputMode.Text
    }

    override fun onHandlingButtonClick(id: String, name: String) {
        presenter.submitHandlingButton(id)
    }

    override fun onLanguageChangeClick(confirm: Boolean) {
        // Only a declined confirmation opens the language selector; a confirmed one does nothing
        // here.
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
        // The whole file list is stored, and its id is passed, together with the tapped file's id,
        // to the album screen.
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
        // The padding lifts the whole screen by the keyboard's height, and the scroll keeps the
        // last item in view.
        binding.root.setPadding(0, 0, 0, height)
        binding.chRecyclerViewChat.scrollToPosition(adapter.itemCount - 1)
    }

    companion object {
        const val EXTRA_CHAT_CONTENT_TYPE = "chatContentType"
        const val EXTRA_CHAT_ID = "chatId"
        private const val FILES_REQUEST_CODE = 4001

        /**
         * Opens the chat with the id, or a new chat when it is null.
         */
        @JvmStatic
        fun open(context: Context, chatId: String?, transition: Transition) {
            // The content type is USER_CHAT with an id and NONE without one; onActivityCreate
            // reads it back to decide whether to use the id.
            IntentUtils.setNextActivity(context, ChatActivity::class.java)
                .putExtra(EXTRA_CHAT_CONTENT_TYPE, (if (chatId != null) ChatContentType.USER_CHAT else ChatContentType.NONE).name)
                .putExtra(EXTRA_CHAT_ID, chatId)
                .setTransition(transition)
                .startActivity()
        }
    }
}
