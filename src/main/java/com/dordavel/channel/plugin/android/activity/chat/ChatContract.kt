package com.dordavel.channel.plugin.android.activity.chat

import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.base.contract.BaseActivityContract
import io.channel.plugin.android.base.contract.BasePresenterContract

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

        fun onLoadError()
    }

    interface Presenter : BasePresenterContract {
        /**
         * Opens the chat with the id, or a new chat when it is null.
         */
        fun init(chatId: String?)

        fun retry()

        fun sendText(text: String)

        fun resend(item: SendItem)

        fun startChatFromWaiting()

        fun submitHandlingButton(buttonId: String)
    }
}
