/*
 * Shows parameter definitions as rows of name and description in a list adapter that compares
 * items by parameter id. Tapping a row passes the definition at the holder's current position to
 * the callback given at construction.
 */
package io.channel.plugin.android.feature.chat.command.overlay.parameter_list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.databinding.ChViewCommandOverlayItemBinding
import io.channel.plugin.android.base.adapter.BaseListAdapter
import io.channel.plugin.android.base.view.BaseViewHolder
import io.channel.plugin.android.model.api.ParamDefinition

/**
 * Lists the parameters a command can still take; a click adds the parameter.
 */
internal class ParameterOverlayAdapter(
    private val onParameterClick: (ParamDefinition) -> Unit
) : BaseListAdapter<ParamDefinition, ParameterOverlayAdapter.ViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ChViewCommandOverlayItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        ).apply {
            // Set once per holder, not on every bind; the position is read at click time, so the
            // listener follows rows that have been moved or reused.
            itemView.setOnClickListener {
                // The position is NO_POSITION while the row is being removed or before layout;
                // skipping that case keeps getItem from being called with -1.
                if (adapterPosition != RecyclerView.NO_POSITION) onParameterClick(getItem(adapterPosition))
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(binding: ChViewCommandOverlayItemBinding) : BaseViewHolder<ChViewCommandOverlayItemBinding>(binding) {
        fun bind(param: ParamDefinition) {
            binding.chTextCommandOverlayItemName.text = param.name
            binding.chTextCommandOverlayItemDescription.text = param.description
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<ParamDefinition>() {
        /**
         * Items with the same id count as the same row, so a changed name or description is
         * redrawn in place instead of as a remove and insert.
         */
        override fun areItemsTheSame(oldItem: ParamDefinition, newItem: ParamDefinition) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ParamDefinition, newItem: ParamDefinition) = oldItem == newItem
    }
}
