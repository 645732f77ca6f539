/*
 * Renders a command being typed in the chat footer as a row of child views and sends every user
 * action out through the listener instead of changing its own state. setState stores the incoming
 * state, rebuilds the row only when its structure changed, then pushes values, focus and the hint
 * into the existing children. The callbacks wired in rebuild build a candidate state through
 * update, which passes it to the listener only if it differs. The stored state changes only when
 * the listener answers with setState, so each interaction is a round trip.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatCommandInputActionListener
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.feature.chat.command.input.CommandChipView
import io.channel.plugin.android.feature.chat.command.input.CommandInputState
import io.channel.plugin.android.feature.chat.command.input.CommandNameView
import io.channel.plugin.android.feature.chat.command.input.CommandPlaceholderType
import io.channel.plugin.android.view.base.ChEditText

/**
 * Tag set on the command-name view in rebuild.
 */
private const val NameTag = "Name"

/**
 * setState finds the placeholder by this tag; when rebuild added none, findViewWithTag gives null
 * and the hint step is skipped.
 */
private const val PlaceholderTag = "placeholder"

/**
 * The footer's command input: the command's name, one chip per parameter and, while more can follow, a
 * placeholder. Each edit, focus, Next/Done and Backspace is turned into a new state for the listener, which
 * gives it back through setState.
 */
internal class ChatCommandInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var userChatId: String? = null
    private var chatCommandInputActionListener: ChatCommandInputActionListener? = null
    /**
     * Last state given to setState; while it is null, update and next do nothing.
     */
    private var state: CommandInputState? = null

    init {
        orientation = HORIZONTAL
        val padding = Utils.dpToPx(context, 8f).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setUserChatId(userChatId: String) {
        this.userChatId = userChatId
    }

    fun setChatCommandInputActionListener(listener: ChatCommandInputActionListener) {
        chatCommandInputActionListener = listener
    }

    fun setState(state: CommandInputState) {
        val old = this.state
        this.state = state
        // The row is rebuilt only on a structural change: another command, another list of params
        // (compared by param, so input values don't count) or the placeholder appearing or going.
        // Typing "a" into a chip changes only inputValue, so no rebuild happens and the chip keeps
        // its focus and keyboard. On the first call old is null, so the first test holds and the
        // row is built.
        if (old?.command != state.command
            || old.paramStates.map { it.param } != state.paramStates.map { it.param }
            || (old.placeholderState == null) != (state.placeholderState == null)
        ) {
            rebuild(state)
        }
        state.paramStates.forEachIndexed { index, paramState ->
            val chip = findViewWithTag<CommandChipView>(paramState.param.id) ?: return@forEachIndexed
            val isFocused = state.focusedParameter?.param == paramState.param
            chip.setState(
                CommandChipView.State(
                    name = paramState.param.name.orEmpty(),
                    inputValue = paramState.inputValue,
                    selection = paramState.textSelection,
                    isFocused = isFocused,
                    isError = paramState.isError,
                    isLastElement = index == state.paramStates.lastIndex && state.placeholderState == null,
                )
            )
            // Focus is requested only when it is missing, so a chip that already has it is not
            // disturbed each time the state comes back.
            if (isFocused && !chip.hasFocus()) {
                chip.requestChipFocus()
            }
        }
        findViewWithTag<ChEditText>(PlaceholderTag)?.let { placeholder ->
            placeholder.hint = when (state.placeholderState) {
                CommandPlaceholderType.ExistRequired -> ResUtils.getString(context, "ch.command.placeholder.required")
                CommandPlaceholderType.ExecuteDirectly -> ResUtils.getString(context, "ch.command.placeholder.execute")
                CommandPlaceholderType.ExistParameter -> ResUtils.getString(context, "ch.command.placeholder.parameter")
                null -> null
            }
            if (state.focusedElement == CommandInputState.FocusedElement.Placeholder && !placeholder.hasFocus()) {
                placeholder.requestFocus()
            }
        }
    }

    private fun rebuild(state: CommandInputState) {
        // Every child is dropped, along with its text and focus; the per-param loop in setState
        // that runs after this puts values and focus back.
        removeAllViews()
        addView(CommandNameView(context).apply {
            tag = NameTag
            setText(state.commandNameWithPrefix)
        })
        state.paramStates.forEach { paramState ->
            val param = paramState.param
            addView(CommandChipView(context).apply {
                tag = param.id
                setChipNameMaxWidth(Utils.dpToPx(context, 120f).toInt())
                // Returns null when the param is gone or the text equals the stored value, so
                // update sends nothing. Otherwise it stores the text, puts the cursor at the end
                // (typing "abc" gives 3..3), clears both error flags and focuses this chip.
                onChipInputChanged = { text ->
                    update { current ->
                        current.paramStates.find { it.param == param }?.takeIf { it.inputValue != text }?.let {
                            current.updateParamState(
                                it.copy(
                                    inputValue = text,
                                    textSelection = IntRange(text.length, text.length),
                                    isError = false,
                                    showError = false,
                                )
                            ).copy(focusedElement = CommandInputState.FocusedElement.Param(param.id))
                        }
                    }
                }
                onChipFocused = {
                    update { it.copy(focusedElement = CommandInputState.FocusedElement.Param(param.id)) }
                }
                onNextClick = { next(param.id) }
                // Dropping the param changes the param list, so the next setState rebuilds the row
                // without this chip.
                onChipRemove = {
                    update { current ->
                        current.copy(
                            paramStates = current.paramStates.filter { it.param != param },
                            focusedElement = CommandInputState.FocusedElement.Placeholder,
                        )
                    }
                }
            })
        }
        if (state.placeholderState != null) {
            // Width 0 with weight 1 makes the placeholder take whatever width the name and chips
            // leave.
            addView(ChEditText(context).apply {
                tag = PlaceholderTag
                background = null
                textSize = 14f
                // The Done action executes the command with the last state from setState and
                // consumes the event.
                imeOptions = EditorInfo.IME_ACTION_DONE
                setSingleLine()
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) update { it.copy(focusedElement = CommandInputState.FocusedElement.Placeholder) }
                }
                setOnEditorActionListener { _, _, _ ->
                    this@ChatCommandInputView.state?.let { chatCommandInputActionListener?.onCommandExecute(it) }
                    true
                }
                // Backspace on the empty placeholder takes back the last chip, or leaves command mode.
                setOnKeyListener { _, keyCode, event ->
                    if (text.isNullOrEmpty() && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                        // Only the key-down of Delete on empty text acts, so each press removes at
                        // most one chip; key-up and non-empty text fall through to normal editing.
                        val current = this@ChatCommandInputView.state
                        if (current == null || current.paramStates.isEmpty()) {
                            chatCommandInputActionListener?.onCommandCancel()
                        } else {
                            // Dropping the last param state changes the param list, so the row is
                            // rebuilt when the state comes back.
                            update { it.copy(paramStates = it.paramStates.dropLast(1)) }
                        }
                        true
                    } else {
                        false
                    }
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * Next moves to the following chip (or the placeholder); Done on the last element runs the command.
     */
    private fun next(paramId: String) {
        val current = state ?: return
        // If paramId is not found, indexOfFirst gives -1 and focus moves to the first chip.
        val index = current.paramStates.indexOfFirst { it.param.id == paramId }
        val following = current.paramStates.getOrNull(index + 1)
        when {
            following != null ->
                update { it.copy(focusedElement = CommandInputState.FocusedElement.Param(following.param.id)) }
            current.placeholderState != null ->
                update { it.copy(focusedElement = CommandInputState.FocusedElement.Placeholder) }
            else -> chatCommandInputActionListener?.onCommandExecute(current)
        }
    }

    /**
     * Applies block to the stored state; a null result or an unchanged state sends nothing, and
     * the stored state is not replaced here.
     */
    private fun update(block: (CommandInputState) -> CommandInputState?) {
        val current = state ?: return
        val next = block(current) ?: return
        if (next != current) {
            chatCommandInputActionListener?.onCommandInputStateChanged(next)
        }
    }
}
