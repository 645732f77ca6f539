package com.dordavel.channel.plugin.android.activity.chat

import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import io.channel.plugin.android.base.contract.BaseActivityContract
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.feature.chat.command.input.CommandInputState
import io.channel.plugin.android.feature.chat.command.overlay.command_list.AppCommand
import io.channel.plugin.android.feature.chat.model.CommandActionResult
import io.channel.plugin.android.model.api.Choice

/**
 * The chat screen and its presenter.
 */
internal interface ChatContract {

    interface View : BaseActivityContract {
        /**
         * The chat was loaded or changed on the server.
         */
        fun onUserChatChanged(userChat: UserChat)

        /**
         * The rows of the message list, in order: placeholder, messages, pending sends, handling buttons.
         */
        fun setItems(items: List<Any>)

        /**
         * Who is typing, or null when nobody is.
         */
        fun setTypingText(text: String?)

        /**
         * The server's messages for the inputs of a form it refused, by input index.
         */
        fun setFormErrors(messageId: String, errors: Map<Int, String>)

        /**
         * Creating the chat, loading it or fetching its messages failed.
         */
        fun onLoadError()

        /**
         * The channel's apps' commands, for the command input.
         */
        fun setAppCommands(appCommands: List<AppCommand>)

        /**
         * The server's choices for the parameter focused in the state they were asked for.
         */
        fun setCommandChoices(state: CommandInputState, choices: List<Choice>)

        /**
         * The command ran; what it answered to do next, if anything.
         */
        fun onCommandResult(result: CommandActionResult?)

        /**
         * The command request failed. A request that succeeds without a web or wam action reaches
         * onCommandResult with null.
         */
        fun onCommandFailed()
    }

    interface Presenter : BasePresenterContract {
        /**
         * Opens the chat with the id, or a new chat when it is null.
         */
        fun init(chatId: String?)

        /**
         * With no chat yet this starts over by creating one; otherwise it reloads.
         */
        fun retry()

        fun sendText(text: String)

        /**
         * Uploads the picked files and sends them as one message.
         */
        fun sendFiles(files: List<FileItem>)

        /**
         * Only a failed send is sent again.
         */
        fun resend(item: SendItem)

        /**
         * Reloads the chat and its messages.
         */
        fun startChatFromWaiting()

        /**
         * Rows show the buttons as clicked until the chat changes or the request fails.
         */
        fun submitHandlingButton(buttonId: String)

        /**
         * Sends the form of the message with the values entered, by input index.
         */
        fun submitForm(message: Message, values: Map<Int, Any?>)

        /**
         * Translates a host message into the plug-in's language.
         */
        fun translate(message: Message)

        /**
         * Shows the original again; nothing is requested.
         */
        fun undoTranslation(message: Message)

        /**
         * Asks the server for the choices of the focused parameter.
         */
        fun autoComplete(state: CommandInputState)

        /**
         * Runs the command with the parameters entered, in the open chat.
         */
        fun callCommand(state: CommandInputState)
    }
}
