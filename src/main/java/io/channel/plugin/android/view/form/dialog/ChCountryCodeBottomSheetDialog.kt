/*
 * Shows a bottom sheet of countries to pick a calling code from, with a search field that narrows
 * the list. On creation it takes the country list cached in CountryStore. If none is cached, it
 * fetches the list while the loading box shows a loading state, and on failure an error state
 * whose refresh retries. The loaded list is filtered by the current search text and passed to the
 * loading box as an IdleState. The loading box's callback toggles the empty layout and hands
 * entries to CountryCodeAdapter. Picking an entry calls onSelectCountry and then closes the
 * dialog.
 */
package io.channel.plugin.android.view.form.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.action.CountryAction
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetCountryCodeBinding
import com.dordavel.channel.plugin.android.model.rest.Country
import com.dordavel.channel.plugin.android.network.RestSubscriber
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.extension.bind
import io.channel.plugin.android.store.CountryStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

internal class ChCountryCodeBottomSheetDialog(
    context: Context,
    private val selectedCountryCode: String?,
    currentUserLanguageCode: String?,
    private val onSelectCountry: (Country) -> Unit
) : BaseBottomSheetDialog(context) {

    companion object {
        /**
         * Maps a user language code to the country listed first; any other language, or null,
         * falls back to "US" below, e.g. "ja" gives "JP" and "fr" gives "US".
         */
        private val LANGUAGE_COUNTRY_MAPPING = mapOf(
            "ko" to "KR",
            "ja" to "JP"
        )
    }

    private val countryCodeOfTopItem =
        LANGUAGE_COUNTRY_MAPPING[currentUserLanguageCode] ?: "US"

    private val binding = ChDialogBottomSheetCountryCodeBinding.inflate(
        LayoutInflater.from(context)
    )

    /**
     * The chosen country is reported before dismiss runs, so the callback executes while the
     * dialog is still open.
     */
    private val adapter = CountryCodeAdapter { country ->
        onSelectCountry(country)
        dismiss()
    }

    init {
        // MATCH_PARENT width and WRAP_CONTENT height make the sheet span its container and grow
        // with its content.
        addContentView(
            binding.root.apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        )
        binding.chButtonDialogCountryCodeClose.setOnClickListener {
            dismiss()
        }
        with(binding.chRecyclerDialogCountryCodeEntries) {
            this.adapter = this@ChCountryCodeBottomSheetDialog.adapter
        }
        // Refresh from the error state reruns the same cache-or-fetch path.
        binding.chLoadingBoxDialogCountryCode.onErrorRefreshClickListener = {
            fetchCountries()
        }

        // Loading starts as soon as the dialog is constructed, before it is shown.
        fetchCountries()
    }

    /**
     * A non-null cached list is used directly with no request; only when the cache yields null is
     * FETCH_COUNTRIES started, bound to this dialog through bind.
     */
    private fun fetchCountries() {
        CountryStore.get()
            .countries
            .get()?.let {
                setCountriesInitial(it)
            }
            ?: run {
                setState(LoadingState)

                CountryAction.fetchCountries(
                    object : RestSubscriber<List<Country>>() {
                        override fun onSuccess(countries: List<Country>) {
                            setCountriesInitial(countries)
                        }

                        override fun onError(e: Throwable) {
                            setState(ErrorState(e))
                        }
                    }
                ).bind(this, BindAction.FETCH_COUNTRIES)
            }
    }

    private fun setCountriesInitial(countries: List<Country>) {
        submitFilteredCountries(countries)

        // The listener captures the full loaded list, so each text change refilters from all
        // countries rather than from the previous result; a later call replaces the listener.
        binding.chSearchFieldDialogCountryCodeKeyword.onTextChangedListener = {
            submitFilteredCountries(countries)
        }
    }

    private fun submitFilteredCountries(original: List<Country>) {
        // Null search text counts as empty and shows the whole list. Matching is case-insensitive
        // against name, code or calling code, and a null field never matches; e.g. "kr" matches a
        // country whose code is "KR".
        val filtered = with(binding.chSearchFieldDialogCountryCodeKeyword.text ?: "") {
            when {
                !this.isEmpty() -> {
                    original.filter {
                        it.name?.contains(
                            this,
                            true
                        ) == true || it.code?.contains(
                            this,
                            true
                        ) == true || it.callingCode?.contains(
                            this,
                            true
                        ) == true
                    }
                }
                else -> {
                    original
                }
            }
        }

        setState(IdleState(filtered))
    }

    /**
     * The block gets a country list from the loading box: an empty one hides the list and shows
     * the empty layout, a non-empty one does the reverse and submits entries, which the adapter
     * then sorts.
     */
    private fun setState(loadState: LoadState<List<Country>>) {
        binding.chLoadingBoxDialogCountryCode.setState(loadState) {
            binding.chLayoutDialogCountryCodeEmpty.visibility =
                if (it.isEmpty()) View.VISIBLE else View.GONE

            if (it.isNotEmpty()) {
                binding.chRecyclerDialogCountryCodeEntries.visibility = View.VISIBLE
                adapter.submitList(it.toEntries())
            } else {
                binding.chRecyclerDialogCountryCodeEntries.visibility = View.GONE
            }
        }
    }

    /**
     * Both flags compare against the country code; the adapter uses isUserLanguage only to move
     * that entry to the top.
     */
    private fun List<Country>.toEntries(): List<CountryCodeAdapter.Entry> {
        return this.map { country ->
            CountryCodeAdapter.Entry(
                country = country,
                selected = selectedCountryCode == country.code,
                isUserLanguage = countryCodeOfTopItem == country.code
            )
        }
    }
}
