package io.channel.plugin.android.feature.chat.command.auto_complete

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.databinding.ChViewAutoCompleteOverlayItemBinding
import io.channel.plugin.android.model.api.Choice

/**
 * Clicking a row hands its Choice to the caller; the adapter keeps no selection state.
 */
internal class AutoCompleteOverlayAdapter(
    private val onAutoCompleteClick: (Choice) -> Unit
) : ListAdapter<Choice, AutoCompleteOverlayItemViewHolder>(AutoCompleteOverlayDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoCompleteOverlayItemViewHolder {
        return ChViewAutoCompleteOverlayItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ).let { binding ->
            AutoCompleteOverlayItemViewHolder(binding)
        }.apply {
            itemView.setOnClickListener {
                // The listener is set once per holder, so it reads the position at click time
                // rather than the bound position; rebinding a recycled holder leaves it correct.
                // A row without a position (an update pending) is skipped.
                if (adapterPosition != RecyclerView.NO_POSITION) getItem(adapterPosition)?.let {
                    onAutoCompleteClick(it)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: AutoCompleteOverlayItemViewHolder, position: Int) {
        // Items come from the list last submitted; the diff callback decides which rows rebind.
        holder.bind(getItem(position))
    }
}
