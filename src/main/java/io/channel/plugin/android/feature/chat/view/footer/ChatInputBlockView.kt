/*
 * Shows the footer for a blocked chat: a text and at most one of two buttons, picked by the
 * Blocked state's button type. Each button's click goes to chatInputBlockActionListener; while
 * that is null a click does nothing.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.dordavel.channel.plugin.android.databinding.ChPluginChatInputBlockBinding
import com.dordavel.channel.plugin.android.enumerate.Transition

import io.channel.plugin.android.base.view.BaseView

class ChatInputBlockView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : BaseView<ChPluginChatInputBlockBinding>(
  context = context,
  attrs = attrs,
) {
  var chatInputBlockActionListener: ChatInputBlockActionListener? = null

  init {
    binding.chButtonChatInputBlockNewChat.setOnClickListener {
      // The new-chat button always passes 22 and Transition.NONE.
      chatInputBlockActionListener?.startNewChat(
        22,
        Transition.NONE,
      )
    }
    binding.chButtonChatInputBlockStartChat.setOnClickListener {
      chatInputBlockActionListener?.startChatFromWaiting()
    }
  }

  /**
   * attachToParent is true, so the inflated layout becomes a child of this view.
   */
  override fun initBinding(): ChPluginChatInputBlockBinding =
    ChPluginChatInputBlockBinding.inflate(
      LayoutInflater.from(context),
      this,
      true
    )

  /**
   * setState can be called again at any time; it overwrites the text and both visibilities each
   * time.
   */
  fun setState(state: ChatInteractionView.State.Blocked) {
    binding.chTextChatInputBlock.text = state.footerText

    binding.chButtonChatInputBlockNewChat.apply {
      // Each button is visible only when buttonType names it; any other type hides both.
      if (state.buttonType == ChatInteractionView.State.Blocked.ButtonType.NewChat) {
        visibility = View.VISIBLE
      } else {
        visibility = View.GONE
      }
    }

    binding.chButtonChatInputBlockStartChat.apply {
      if (state.buttonType == ChatInteractionView.State.Blocked.ButtonType.StartChat) {
        visibility = View.VISIBLE
      } else {
        visibility = View.GONE
      }
    }
  }
}
