/*
 * Shows one overlay state at a time above the chat footer, swapping which of three list adapters
 * feeds its single RecyclerView. setState is the only entry point: null hides the whole view,
 * otherwise the state's showTitle and showList flags decide which parts are visible and its type
 * decides the title text and the list contents. Clicks in any list go through the adapter's lambda
 * to one of the three public callbacks, which callers assign after construction.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordavel.channel.plugin.android.databinding.ChViewChatOverlayBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.feature.chat.command.auto_complete.AutoCompleteOverlayAdapter
import io.channel.plugin.android.feature.chat.command.input.CommandParamStateType
import io.channel.plugin.android.feature.chat.command.overlay.command_list.CommandOverlayAdapter
import io.channel.plugin.android.feature.chat.command.overlay.parameter_list.ParameterOverlayAdapter
import io.channel.plugin.android.feature.chat.overlay.ChoicesState
import io.channel.plugin.android.feature.chat.overlay.CommandOverlayState
import io.channel.plugin.android.feature.chat.overlay.OverlayState
import io.channel.plugin.android.feature.chat.overlay.ParameterDescriptionState
import io.channel.plugin.android.feature.chat.overlay.ParameterOverlayState
import io.channel.plugin.android.model.api.Choice
import io.channel.plugin.android.model.api.Command
import io.channel.plugin.android.model.api.ParamDefinition

/**
 * Above the chat footer: the commands that match what is typed, the parameters a command can still take, the
 * focused parameter's description (or error), and its choices.
 */
internal class ChatOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewChatOverlayBinding>(context, attrs, defStyleAttr) {

    /**
     * Each adapter's lambda reads these properties at click time, so a callback assigned after the
     * view is built still receives the click.
     */
    var onCommandClick: (Command) -> Unit = {}
    var onChoiceClick: (Choice) -> Unit = {}
    var onParameterClick: (ParamDefinition) -> Unit = {}

    /**
     * Built once and reused; setState only swaps which one the list shows and resubmits its items.
     */
    private val commandAdapter = CommandOverlayAdapter { onCommandClick(it) }
    private val choiceAdapter = AutoCompleteOverlayAdapter { onChoiceClick(it) }
    private val parameterAdapter = ParameterOverlayAdapter { onParameterClick(it) }

    init {
        // One vertical layout manager serves every adapter swapped in below.
        binding.chRecyclerViewChatOverlay.layoutManager = LinearLayoutManager(context)
    }

    override fun initBinding(): ChViewChatOverlayBinding =
        ChViewChatOverlayBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Null hides the overlay.
     */
    fun setState(state: OverlayState?) {
        visibility = if (state == null) View.GONE else View.VISIBLE
        if (state == null) return
        // Visibility comes from the state's own flags before the per-type branch, so branches that
        // set no title or list still follow them.
        binding.chTextChatOverlayTitle.visibility = if (state.showTitle) View.VISIBLE else View.GONE
        binding.chRecyclerViewChatOverlay.visibility = if (state.showList) View.VISIBLE else View.GONE
        when (state) {
            is CommandOverlayState -> {
                binding.chRecyclerViewChatOverlay.adapter = commandAdapter
                commandAdapter.submitList(state.commands)
            }
            is ParameterOverlayState -> {
                binding.chTextChatOverlayTitle.text = ResUtils.getString(context, "ch.command.parameters")
                binding.chRecyclerViewChatOverlay.adapter = parameterAdapter
                parameterAdapter.submitList(state.parameterDefinitions)
            }
            is ParameterDescriptionState -> {
                binding.chTextChatOverlayTitle.text = titleOf(state.description, state.errorState)
            }
            is ChoicesState -> {
                binding.chTextChatOverlayTitle.text = titleOf(state.description, state.errorState)
                binding.chRecyclerViewChatOverlay.adapter = choiceAdapter
                choiceAdapter.submitList(state.choices)
            }
        }
    }

    /**
     * An error replaces the description: for example a Required error shows the required message
     * even when a description is set, and only with no error does the description, possibly null,
     * become the title.
     */
    private fun titleOf(description: String?, error: CommandParamStateType.Error?): String? = when (error) {
        CommandParamStateType.Error.Required -> ResUtils.getString(context, "ch.command.error.required")
        CommandParamStateType.Error.InvalidType -> ResUtils.getString(context, "ch.command.error.invalid_type")
        null -> description
    }
}
