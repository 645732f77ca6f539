/*
 * Binds one Choice into an overlay row: the title shows the choice name, or empty text when it is
 * null, and the description is given to showIf only when the name differs from the value string.
 */
package io.channel.plugin.android.feature.chat.command.auto_complete

import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.databinding.ChViewAutoCompleteOverlayItemBinding
import io.channel.plugin.android.extension.showIf
import io.channel.plugin.android.model.api.Choice

internal class AutoCompleteOverlayItemViewHolder(
    private val binding: ChViewAutoCompleteOverlayItemBinding
) : RecyclerView.ViewHolder(binding.root) {


    fun bind(choice: Choice) {
        binding.chTextAutoCompleteOverlayItemTitle.text = choice.name ?: ""
        binding.chTextAutoCompleteOverlayItemDescription.showIf(choice.name != choice.valueAsString) {
            text = choice.valueAsString
        }
    }
}
