/*
 * Renders one command chip: a name label beside an editable value, with the card tinted orange on
 * error, blue when focused and a neutral background otherwise. The owner pushes a State through
 * setState and listens on four callbacks, which carry text edits, focus gains, IME Next/Done and
 * backspace on an empty value back out. Tapping the chip or calling requestChipFocus enters edit
 * mode, which focuses the field and opens the keyboard; losing focus leaves edit mode.
 */
package io.channel.plugin.android.feature.chat.command.input

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewChatCommandChipBinding
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.util.io.Keyboard
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.color.ColorSpec

internal class CommandChipView(
    context: Context
) : BaseView<ChViewChatCommandChipBinding>(context) {

    /**
     * Callbacks are set by the owner; each is invoked null-safely, so any left unset is skipped.
     */
    var onChipInputChanged: ((String) -> Unit)? = null
    var onChipFocused: (() -> Unit)? = null
    var onNextClick: (() -> Unit)? = null
    var onChipRemove: (() -> Unit)? = null

    override fun initBinding(): ChViewChatCommandChipBinding {
        return ChViewChatCommandChipBinding.inflate(
            LayoutInflater.from(context), this, true
        )
    }

    init {
        binding.root.setOnClickListener {
            setEditMode(true)
        }
        binding.chEditChatCommandChipValue.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        binding.chEditChatCommandChipValue.addTextChangedListener(object : TextWatcher{
            // Records whether the 4dp start margin is applied, so the margin is only written when
            // the text switches between empty and non-empty; typing "a" then "b" sets it once.
            var existMargin = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires for every change, including text written by setState's setText.
                onChipInputChanged?.invoke(s.toString())

                binding.chEditChatCommandChipValue.updateLayoutParams<LinearLayout.LayoutParams> {
                    if (binding.chEditChatCommandChipValue.text.isNullOrEmpty()) {
                        existMargin = false
                        marginStart = 0
                    } else if (!existMargin) {
                        existMargin = true
                        marginStart = Utils.dpToPx(context, 4f).toInt()
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Backspace on an empty value asks the owner to remove the chip and consumes the key; with
        // text present, the key falls through to normal deletion.
        binding.chEditChatCommandChipValue.setOnKeyListener { v, keyCode, event ->
            if (binding.chEditChatCommandChipValue.text.isNullOrEmpty()
                && event.action == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_DEL) {
                onChipRemove?.invoke()
                true
            } else {
                false
            }
        }
    }

    fun setState(state: State) {
        binding.chLayoutChatCommandChip.setCardBackgroundColor(
            ColorSpec.Semantic(
                when {
                    state.isError -> R.color.ch_bgtxt_orange_lighter
                    state.isFocused -> R.color.ch_bgtxt_blue_lighter
                    else -> R.color.ch_bg_black_lighter
                }
            )
        )
        binding.chTextChatCommandChipName.text = state.name

        // 1. Only replace the chip input value when it differs from the current text.
        if (state.inputValue != binding.chEditChatCommandChipValue.text?.toString()) {
            // Skipping an equal value keeps the cursor where the user left it and avoids re-firing
            // onChipInputChanged with text that was already sent.
            binding.chEditChatCommandChipValue.setText(state.inputValue)
        }

        // 2. Update the selection if there is a selection.
        if (state.selection != IntRange.EMPTY) {
            binding.chEditChatCommandChipValue.setSelection(
                state.selection.first,
                state.selection.last
            )
        }
        // Re-registered on every setState, so it captures the latest state. A focus gain is
        // reported only when that state was not already focused, and losing focus leaves edit
        // mode.
        binding.chEditChatCommandChipValue.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!state.isFocused) onChipFocused?.invoke()
            } else {
                setEditMode(false)
            }
        }
        // The last chip shows Done and the others show Next; both actions go to onNextClick and
        // are consumed.
        binding.chEditChatCommandChipValue.imeOptions = if (state.isLastElement) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        binding.chEditChatCommandChipValue.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    onNextClick?.invoke()
                    true
                }
                else -> {
                    false
                }
            }
        }
    }

    fun setChipNameMaxWidth(maxWidth: Int) {
        binding.chTextChatCommandChipName.maxWidth = maxWidth
    }

    /**
     * Entering edit mode gives the field a 2dp minimum width and focuses it. It opens the keyboard
     * in a posted runnable, so that runs after the focus request; leaving edit mode only resets
     * the width to 0.
     */
    private fun setEditMode(editMode: Boolean) {
        binding.chEditChatCommandChipValue.apply {
            if (editMode) {
                minimumWidth = Utils.dpToPx(this@CommandChipView.context, 2f).toInt()
                requestFocus()
                post {
                    Keyboard.open(this@CommandChipView.context, this)
                }
            } else {
                minimumWidth = 0
            }
        }
    }

    fun requestChipFocus() {
        setEditMode(true)
    }

    /**
     * Snapshot pushed by the owner. IntRange.EMPTY means no selection, and isError takes priority
     * over isFocused when the card color is chosen.
     */
    data class State(
        val name: String,
        val inputValue: String,
        val selection: IntRange,
        val isFocused: Boolean,
        val isError: Boolean,
        val isLastElement: Boolean
    )
}
