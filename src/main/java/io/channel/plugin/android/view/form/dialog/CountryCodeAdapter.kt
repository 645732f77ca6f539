/*
 * Displays country entries in a RecyclerView, each row showing the name, the calling code prefixed
 * with "+", a selected mark and a flag image loaded through GlideManager. Every list given to
 * either submitList overload is first sorted by sortedCountries, so callers need not order it.
 * Rows are matched by country code and rebound only when the code, calling code, name or selected
 * state changes. A row click passes its country to the constructor callback, and recycling clears
 * the row's flag image.
 */
package io.channel.plugin.android.view.form.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChHolderItemCountryEntryBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.Country
import com.dordavel.channel.plugin.android.util.CompareUtils

internal class CountryCodeAdapter(
    private val onClickItemListener: (Country) -> Unit,
) :
    ListAdapter<CountryCodeAdapter.Entry, CountryCodeAdapter.ViewHolder>(DiffCallback) {

    /**
     * One row's data: selected shows the check icon, and isUserLanguage affects only ordering.
     */
    data class Entry(
        val country: Country,
        val selected: Boolean,
        val isUserLanguage: Boolean
    )

    /**
     * Both overloads sort before DiffUtil sees the list, so diffing works on the displayed order;
     * null passes through unsorted.
     */
    override fun submitList(list: List<Entry>?) {
        super.submitList(list?.sortedCountries())
    }

    override fun submitList(list: List<Entry>?, commitCallback: Runnable?) {
        super.submitList(list?.sortedCountries(), commitCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            binding = ChHolderItemCountryEntryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    inner class ViewHolder(
        private val binding: ChHolderItemCountryEntryBinding,
    ) : BaseViewHolder(binding.root) {

        fun bind(entry: Entry) {
            binding.chTextCountryEntryName.text = entry.country.name
            // A calling code of "82" shows as "+82".
            binding.chTextCountryEntryCode.text = "+${entry.country.callingCode}"
            binding.chIconCountryEntrySelected.visibility =
                if (entry.selected) View.VISIBLE else View.GONE

            binding.root.setOnClickListener {
                onClickItemListener.invoke(entry.country)
            }

            // If the flag fails to load, the ch_fallback_flag drawable is shown instead.
            GlideManager.with(binding.root.context)
                .load(entry.country.flagImageUrl)
                .error(R.drawable.ch_fallback_flag)
                .cacheOrigin()
                .into(binding.chImageCountryEntryFlag)
        }

        /**
         * Clearing the image view on recycle keeps an earlier flag load from landing in the reused
         * row.
         */
        override fun onRecycled() {
            GlideManager.with(binding.root.context)
                .clear(binding.chImageCountryEntryFlag)
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<Entry>() {
        /**
         * Identity is the country code alone, so two entries with the same code count as the same
         * row.
         */
        override fun areItemsTheSame(oldItem: Entry, newItem: Entry): Boolean {
            return oldItem.country.code == newItem.country.code
        }

        /**
         * isUserLanguage and flagImageUrl are not compared, so a change in only those fields does
         * not rebind the row.
         */
        override fun areContentsTheSame(oldItem: Entry, newItem: Entry): Boolean {
            return oldItem.country.code == newItem.country.code
                    && oldItem.country.callingCode == newItem.country.callingCode
                    && oldItem.country.name == newItem.country.name
                    && oldItem.selected == newItem.selected
        }
    }
}

// The entry matching the user's language comes first, the rest are ordered by name.
internal fun List<CountryCodeAdapter.Entry>.sortedCountries(): List<CountryCodeAdapter.Entry> {
    // An entry with isUserLanguage set is ordered before the one it is compared with; all other
    // pairs are ordered by CompareUtils on their names.
    return this.sortedWith { a, b ->
        when {
            a.isUserLanguage -> -1
            b.isUserLanguage -> 1
            else -> CompareUtils.compare(a.country.name, b.country.name)
        }
    }
}
