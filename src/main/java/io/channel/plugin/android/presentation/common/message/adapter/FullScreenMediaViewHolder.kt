/*
 * Wraps an inflated full-screen media binding for a list adapter. It passes bind data and the
 * click callback to the binding's root view, and hands cleanup to that view when the holder is
 * recycled.
 */
package io.channel.plugin.android.presentation.common.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.databinding.ChHolderFullScreenMediaBinding
import com.dordavel.channel.plugin.android.model.entity.Previewable
import io.channel.plugin.android.base.view.BaseViewHolder

internal class FullScreenMediaViewHolder(
    binding: ChHolderFullScreenMediaBinding,
    private val listener: () -> Unit
) : BaseViewHolder<ChHolderFullScreenMediaBinding>(binding) {

    fun bind(
        messageId: String?,
        previewableMedia: Previewable,
        activate: Boolean,
        volumeOn: Boolean
    ) {
        // The root view does all display work; the holder only passes on the adapter's state and
        // its own listener.
        binding.root.bind(
            messageId = messageId,
            previewableMedia = previewableMedia,
            activate = activate,
            volumeOn = volumeOn,
            listener = listener
        )
    }

    override fun onRecycled() {
        // Runs on recycle, so the root view is reset before the holder shows another item.
        binding.root.reset()
    }

    companion object {

        /**
         * Inflates with attachToRoot false because RecyclerView attaches item views itself.
         */
        fun newInstance(
            parent: ViewGroup,
            clickListener: () -> Unit
        ): FullScreenMediaViewHolder {
            return FullScreenMediaViewHolder(
                binding = ChHolderFullScreenMediaBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                clickListener
            )
        }
    }
}
