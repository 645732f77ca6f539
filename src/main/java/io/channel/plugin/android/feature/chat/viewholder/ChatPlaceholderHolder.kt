/*
 * Renders the chat placeholder row: the channel avatar, a contact title built from the channel
 * name, an optional description and an operation-time button. bind registers three selector
 * subscriptions, each passed this holder through bind, and onRecycled drops them all with
 * unbindAll, so bind has to run again whenever the holder is reused.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChHolderItemChatPlaceholderBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseViewHolder
import io.channel.plugin.android.selector.ChannelOperationSelectorKt
import io.channel.plugin.android.selector.ChannelSelectorKt.bindChannel

internal class ChatPlaceholderHolder(
    binding: ChHolderItemChatPlaceholderBinding,
) : BaseViewHolder<ChHolderItemChatPlaceholderBinding>(binding) {

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
        ): ChatPlaceholderHolder {
            return ChatPlaceholderHolder(
                ChHolderItemChatPlaceholderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
            )
        }
    }
    fun bind() {
        // This rebinds on channel changes.
        bindChannel { channel ->
            binding.chAvatarChatPlaceholder.set(channel)
            // The "ch.channel.contact" resource string serves as a format pattern, and
            // channel.name is its single argument.
            binding.chTextChatPlaceholderName.text = String.format(
                ResUtils.getString(
                    itemView.context,
                    "ch.channel.contact",
                ), channel.name
            )
            binding.chViewChatPlaceholderDescription.run {
                // A null, empty or whitespace-only description hides the block with GONE so it
                // takes no space. orEmpty then only guards the type, because the text is known to
                // be non-blank there.
                if (channel.description.isNullOrBlank().not()) {
                    visibility = View.VISIBLE
                    setDescription(channel.description.orEmpty())
                } else {
                    visibility = View.GONE
                }
            }
        }.bind(this, BindAction.BIND_CHANNEL)

        // The operation-time state and the default operation times reach the same button through
        // two separate subscriptions.
        ChannelOperationSelectorKt.bindOperationTimeViewState { state ->
            binding.chButtonChatPlaceholderOperationTime.setState(state)
        }.bind(this)

        ChannelOperationSelectorKt.bindDefaultChannelOperationTimes { timeZone, operationTimes, holidayRanges ->
            binding.chButtonChatPlaceholderOperationTime.setOperationTimes(timeZone, operationTimes, holidayRanges)
        }.bind(this)
    }

    /**
     * Releasing every subscription here keeps a recycled holder from still pushing updates from
     * its earlier binding into views now showing another item.
     */
    override fun onRecycled() {
        unbindAll()
    }
}
