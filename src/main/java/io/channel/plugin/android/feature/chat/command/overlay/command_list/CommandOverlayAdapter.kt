/*
 * Shows Commands in a RecyclerView overlay, handing CommandDiffUtil to BaseListAdapter to compare
 * lists. Each holder gets its click listener once, when it is created, and onBindViewHolder only
 * fills in text. A tap passes the command at the holder's current position to onCommandClick.
 */
package io.channel.plugin.android.feature.chat.command.overlay.command_list

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dordavel.channel.plugin.android.databinding.ChViewCommandOverlayItemBinding

import io.channel.plugin.android.base.adapter.BaseListAdapter
import io.channel.plugin.android.model.api.Command

internal class CommandOverlayAdapter(
    private val onCommandClick: (Command) -> Unit
): BaseListAdapter<Command, CommandOverlayItemViewHolder>(
    CommandDiffUtil
) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommandOverlayItemViewHolder {
        // The item view is inflated with attachToParent false, because RecyclerView adds it to the
        // parent itself.
        return CommandOverlayItemViewHolder(
            binding = ChViewCommandOverlayItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        ).apply {
            // The position is read when the click happens, so a recycled holder reports the
            // command it shows now, not the one it was created for.
            this.itemView.setOnClickListener {
                // adapterPosition can be NO_POSITION while an update is pending, which getItem
                // would not accept, so such a click is skipped.
                if (this.adapterPosition != RecyclerView.NO_POSITION) {
                    val command = getItem(this.adapterPosition)
                    onCommandClick.invoke(command)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: CommandOverlayItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
