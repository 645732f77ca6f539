/*
 * Displays a command's name: setText puts the already prefixed string, such as "/name", into the
 * inflated layout's text view.
 */
package io.channel.plugin.android.feature.chat.command.input

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dordavel.channel.plugin.android.databinding.ChViewChatCommandNameBinding

import io.channel.plugin.android.base.view.BaseView

internal class CommandNameView(context: Context) : BaseView<ChViewChatCommandNameBinding>(context) {
    /**
     * Inflates straight into this view, attaching the layout as its child.
     */
    override fun initBinding(): ChViewChatCommandNameBinding =
        ChViewChatCommandNameBinding.inflate(LayoutInflater.from(context), this, true)

    fun setText(commandNameWithPrefix: String) {
        binding.chTextChatCommandName.text = commandNameWithPrefix
    }
}
