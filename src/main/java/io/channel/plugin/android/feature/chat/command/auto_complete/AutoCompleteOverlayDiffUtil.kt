package io.channel.plugin.android.feature.chat.command.auto_complete

import androidx.recyclerview.widget.DiffUtil
import io.channel.plugin.android.model.api.Choice

/**
 * A choice is the same row when its value is the same.
 */
internal class AutoCompleteOverlayDiffUtil : DiffUtil.ItemCallback<Choice>() {
    /**
     * Rows are matched by the choice's value as a string.
     */
    override fun areItemsTheSame(oldItem: Choice, newItem: Choice): Boolean =
        oldItem.valueAsString == newItem.valueAsString

    /**
     * Any difference found by equals rebinds the row.
     */
    override fun areContentsTheSame(oldItem: Choice, newItem: Choice): Boolean = oldItem == newItem
}
