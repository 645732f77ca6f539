/*
 * Shows the handling buttons of a HandlingButtonItem inside an end-aligned flow layout. Each tap
 * is forwarded to the optional listener with that button's id and name. bind rebuilds the children
 * from scratch on every call. newInstance inflates the binding without passing the parent view.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChPluginItemMessageHandlingButtonBinding
import com.dordavel.channel.plugin.android.view.layout.ChEndFlowLayout

class HandlingButtonHolder private constructor(
    binding: ChPluginItemMessageHandlingButtonBinding,
    private val listener: OnHandlingButtonActionListener?
) : BaseViewHolder(binding.root) {
    private val root: ChEndFlowLayout = binding.root

    fun bind(item: HandlingButtonItem) {
        // Holders are reused, so old children are removed first; without this, buttons from the
        // previous item would remain next to the new ones.
        root.removeAllViews()
        val buttons = item.buttons

        // For example, three buttons with isClicked false make the row visible with three views.
        // Once isClicked is true, or the list is empty, the row is hidden and no views are added.
        root.isVisible = item.isClicked.not() && buttons.isNotEmpty()

        if (root.isVisible) {
            // Each view gets its 0-based position in item.buttons. When the listener is null, taps
            // do nothing.
            buttons.forEachIndexed { index, button ->
                root.addView(
                    HandlingButtonView(
                        root.context,
                        button.name,
                        index,
                        { listener?.onHandlingButtonClick(button.id, button.name) },
                    )
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
            listener: OnHandlingButtonActionListener?
        ): HandlingButtonHolder = HandlingButtonHolder(
            binding = ChPluginItemMessageHandlingButtonBinding.inflate(LayoutInflater.from(parent.context)),
            listener = listener,
        )
    }
}
