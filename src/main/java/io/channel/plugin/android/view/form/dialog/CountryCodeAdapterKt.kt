package io.channel.plugin.android.view.form.dialog

import com.dordavel.channel.plugin.android.util.CompareUtils

// The entry matching the user's language comes first, the rest are ordered by name.
internal fun List<CountryCodeAdapter.Entry>.sortedCountries(): List<CountryCodeAdapter.Entry> {
    return this.sortedWith { a, b ->
        when {
            // Assumes at most one entry has isUserLanguage; if both did, the comparator would give
            // inconsistent results.
            a.isUserLanguage -> -1
            b.isUserLanguage -> 1
            else -> CompareUtils.compare(a.country.name, b.country.name)
        }
    }
}
