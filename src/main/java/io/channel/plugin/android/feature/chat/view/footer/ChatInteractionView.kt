/*
 * Chat footer view that shows one of four footer parts: a text or command input area, a blocked
 * notice, a retry view, or nothing, chosen by a State usually built from a server FooterCategory.
 * Assigning state hides the input area, block view and retry view, then shows the one matching the
 * new state and closes the keyboard for every non-input state. Assigning inputMode swaps the text
 * input and the command input inside the input area. Both setters do nothing when the value is
 * unchanged, so the inflated layout decides the look until a different value is first assigned.
 * All other methods forward listeners, ids and calls to the child views.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatCommandInputActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.databinding.ChPluginViewChatInteractionBinding

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.feature.chat.command.input.CommandInputState
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.model.api.FooterCategory

class ChatInteractionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChPluginViewChatInteractionBinding>(context, attrs, defStyleAttr) {
    init {
        // Lets child views draw beyond this view's bounds instead of being clipped.
        clipChildren = false
    }

    sealed interface State {
        /**
         * True only for Input; Blocked, Hidden and Default all give false.
         */
        val isInput: Boolean
            get() = this is Input

        data class Input(
            val footerText: String
        ) : State

        data class Blocked(
            val footerText: String,
            val buttonType: ButtonType?
        ) : State {
            enum class ButtonType {
                NewChat,
                StartChat
            }
        }

        object Hidden : State

        object Default : State

        companion object {
            /**
             * A null category or an Unknown type both give Default, which shows the retry view. A
             * null footerText becomes an empty string, so a Blocked category with no text and no
             * button yields Blocked("", null).
             */
            fun fromFooterCategory(
                footerCategory: FooterCategory?
            ): State {
                if (footerCategory == null) {
                    return Default
                }

                val footerText = footerCategory.footerText.orEmpty()

                return when (footerCategory.type) {
                    FooterCategory.FooterCategoryType.Unknown -> {
                        Default
                    }
                    FooterCategory.FooterCategoryType.Input -> {
                        Input(footerText = footerText)
                    }
                    FooterCategory.FooterCategoryType.Blocked -> {
                        // The null branch keeps a missing button as null rather than picking one.
                        // With no else branch, a new FooterButtonType value stops this from
                        // compiling until it is mapped.
                        val buttonType = when (footerCategory.buttonType) {
                            null -> null
                            FooterCategory.FooterButtonType.NewChat -> Blocked.ButtonType.NewChat
                            FooterCategory.FooterButtonType.StartChat -> Blocked.ButtonType.StartChat
                        }
                        Blocked(
                            footerText = footerText,
                            buttonType = buttonType
                        )
                    }
                    FooterCategory.FooterCategoryType.Hidden -> {
                        Hidden
                    }
                }
            }
        }
    }

    /**
     * Data-class states compare by content, so assigning Input with the same footerText again
     * leaves the hint and visibility untouched. Hidden and Default are singletons, so repeating
     * them is skipped too.
     */
    var state: State = State.Hidden
        set(value) {
            if (field != value) {
                field = value

                // Hide every footer part, then show only the one matching the new state
                binding.chViewChatInteractionInputBlock.visibility = GONE
                // The retry view is also hidden here, so only Default brings it back.
                binding.chLayoutChatInteractionInput.visibility = GONE
                binding.chViewChatInteractionInputRetry.visibility = GONE

                when (value) {
                    is State.Input -> {
                        binding.chLayoutChatInteractionInput.visibility = VISIBLE
                        binding.chViewChatInteractionTextInput.setHintText(value.footerText)
                    }
                    is State.Blocked -> {
                        // The text input may still hold the keyboard while its layout is hidden,
                        // so the keyboard is closed first.
                        binding.chViewChatInteractionTextInput.closeKeyboard()
                        binding.chViewChatInteractionInputBlock.visibility = VISIBLE
                        binding.chViewChatInteractionInputBlock.setState(value)
                    }
                    State.Hidden -> {
                        binding.chViewChatInteractionTextInput.closeKeyboard()
                    }
                    // Default is the fallback for a missing or unknown category and offers the
                    // retry view.
                    State.Default -> {
                        binding.chViewChatInteractionTextInput.closeKeyboard()
                        binding.chViewChatInteractionInputRetry.visibility = VISIBLE
                    }
                }
            }
        }

    /**
     * Starts as Text. Because the setter runs only on change, assigning Text first does not touch
     * either input's visibility.
     */
    var inputMode: InputMode = InputMode.Text
        set(value) {
            if (field != value) {
                field = value

                when (value) {
                    InputMode.Text -> {
                        binding.chViewChatInteractionTextInput.visibility = VISIBLE
                        binding.chViewChatInteractionCommandInput.visibility = GONE
                    }
                    InputMode.Command -> {
                        binding.chViewChatInteractionTextInput.visibility = GONE
                        binding.chViewChatInteractionCommandInput.visibility = VISIBLE
                        // Clears any draft text when switching to commands, so returning to Text
                        // mode shows an empty field.
                        binding.chViewChatInteractionTextInput.setText("")
                    }
                    else -> Unit
                }
            }
        }

    fun isBlocked(): Boolean {
        // isShown is false when this view or any ancestor is not visible, so this can return false
        // even while state is Blocked.
        return binding.chViewChatInteractionInputBlock.isShown
    }

    override fun initBinding(): ChPluginViewChatInteractionBinding {
        // Inflates the layout and attaches it directly to this view.
        return ChPluginViewChatInteractionBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Both inputs get the same chat id, so this belongs before either one is used for that chat.
     */
    fun initUserChat(userChatId: String) {
        binding.chViewChatInteractionTextInput.initUserChat(userChatId)
        binding.chViewChatInteractionCommandInput.setUserChatId(userChatId)
    }

    fun setChatTextInputActionListener(chatTextInputActionListener: ChatTextInputActionListener) {
        binding.chViewChatInteractionTextInput.chatTextInputActionListener = chatTextInputActionListener
    }

    fun setChatCommandInputActionListener(chatCommandInputActionListener: ChatCommandInputActionListener) {
        binding.chViewChatInteractionCommandInput.setChatCommandInputActionListener(chatCommandInputActionListener)
    }

    fun setChatInputBlockActionListener(chatInputBlockActionListener: ChatInputBlockActionListener) {
        binding.chViewChatInteractionInputBlock.chatInputBlockActionListener = chatInputBlockActionListener
    }

    fun setChatInputStateChangedListener(chatInputStateChangedListener: ChatInputStateChangedListener) {
        binding.chViewChatInteractionTextInput.chatInputStateChangedListener = chatInputStateChangedListener
    }

    fun setChatInputRetryClickListener(listener: (View) -> Unit) {
        binding.chViewChatInteractionInputRetry.setRetryClickListener(listener)
    }

    fun setTypingListener(typingListener: TypingListener) {
        binding.chViewChatInteractionTextInput.typingListener = typingListener
    }

    fun setText(text: String) {
        binding.chViewChatInteractionTextInput.setText(text)
    }

    fun setCommandButtonAvailable(available: Boolean) {
        binding.chViewChatInteractionTextInput.setCommandButtonAvailable(available)
    }

    fun requestTextInputFocus() {
        binding.chViewChatInteractionTextInput.requestTextInputFocus()
    }

    /**
     * Forwards the command state to the command input without changing inputMode.
     */
    internal fun setCommandState(state: CommandInputState) {
        binding.chViewChatInteractionCommandInput.setState(state)
    }
}
