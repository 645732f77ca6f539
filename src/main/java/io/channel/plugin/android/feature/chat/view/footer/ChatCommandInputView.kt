package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatCommandInputActionListener
import io.channel.plugin.android.feature.chat.command.input.CommandInputState

/**
 * Tag strings kept private to this file.
 */
private const val NameTag = "Name"

private const val PlaceholderTag = "placeholder"

/**
 * The footer's command input; it holds the chat and the listener the command mode reports to.
 */
internal class ChatCommandInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var userChatId: String? = null
    private var chatCommandInputActionListener: ChatCommandInputActionListener? = null
    private var state: CommandInputState? = null

    fun setUserChatId(userChatId: String) {
        this.userChatId = userChatId
    }

    fun setChatCommandInputActionListener(listener: ChatCommandInputActionListener) {
        chatCommandInputActionListener = listener
    }

    fun setState(state: CommandInputState) {
        this.state = state
    }
}
