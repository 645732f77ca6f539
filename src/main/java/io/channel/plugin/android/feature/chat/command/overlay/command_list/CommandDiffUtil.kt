package io.channel.plugin.android.feature.chat.command.overlay.command_list

import androidx.recyclerview.widget.DiffUtil
import io.channel.plugin.android.model.api.Command

/**
 * A command is the same row when its id is the same.
 */
internal object CommandDiffUtil : DiffUtil.ItemCallback<Command>() {
    /**
     * Rows are matched by id, so a command whose other fields change keeps its row and is only
     * rebound.
     */
    override fun areItemsTheSame(oldItem: Command, newItem: Command): Boolean = oldItem.id == newItem.id

    /**
     * Uses Command's equals, so a change to any field it compares makes the row rebind.
     */
    override fun areContentsTheSame(oldItem: Command, newItem: Command): Boolean = oldItem == newItem
}
