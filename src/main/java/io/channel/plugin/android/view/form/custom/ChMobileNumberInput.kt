/*
 * Combines a country selector and a text field into one phone-number input. The chosen country
 * code and calling code live in private fields. Both the country dialog callback and
 * setMobileNumber call setSelectedCountry, which updates those fields, the selector, and the text
 * watcher's country, then reformats the current text. The watcher clears the error state and
 * forwards each change to the listener. The exposed text puts '+' and the calling code in front of
 * the typed number, so it is null when the field is empty.
 */
package io.channel.plugin.android.view.form.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.databinding.ChViewMobileNumberInputBinding
import com.dordavel.channel.plugin.android.util.CountryUtils
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.mobile.MobileNumberTextWatcher

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.extension.nullIfEmpty
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.form.ChTextField
import io.channel.plugin.android.view.form.ChTextFieldKind
import io.channel.plugin.android.view.form.dialog.ChCountryCodeBottomSheetDialog

internal class ChMobileNumberInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewMobileNumberInputBinding>(context, attrs, defStyleAttr), ChTextFieldKind {
    val selectedCountryCode: String get() = _selectedCountryCode
    val selectedCountryCallingCode: Int get() = _selectedCountryCallingCode


    private var _selectedCountryCode: String = CountryUtils.getDefaultCountryCode()
    private var _selectedCountryCallingCode: Int = CountryUtils.getDefaultCallingCode()

    /**
     * Starts with the default country to match the initial fields. Every text change clears the
     * error flag before notifying the listener.
     */
    internal val mobileNumberTextWatcher = MobileNumberTextWatcher {
        hasError = false
        onTextChangedListener?.invoke(it)
    }.apply {
        this.setCountry(CountryUtils.getDefaultCountryCode())
    }

    /**
     * Example: with calling code 82 and field text 1012345678, this yields +821012345678. The
     * field's text is appended as it stands.
     */
    override val text: String?
        get() = binding.root.text.nullIfEmpty()?.let {
            "+$_selectedCountryCallingCode$it"
        }

    override var onTextChangedListener: ((String) -> Unit)? = null

    override var hasError: Boolean
        get() = binding.root.hasError
        set(value) { binding.root.hasError = value }

    override var style: ChTextField.Style
        get() = binding.root.style
        set(value) { binding.root.style = value }

    override var readOnly: Boolean
        get() = binding.root.readOnly
        set(value) { binding.root.readOnly = value }

    init {
        clipChildren = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The watcher is attached only after inflation finishes. Tapping the selector opens a
        // country dialog seeded with the current country and the language from the settings store.
        binding.root.textWatcher = mobileNumberTextWatcher

        binding.chCountryMobileNumberInputSelectCountry.setOnClickListener {
            ChCountryCodeBottomSheetDialog(
                context,
                _selectedCountryCode,
                SettingsStore.get().language.get().toString(),
            ) { country ->
                setSelectedCountry(country.code, country.callingCode.toInt())
                binding.chCountryMobileNumberInputSelectCountry.setCountry(country.code, country.callingCode.toInt())
                mobileNumberTextWatcher.setCountry(country.code)
                mobileNumberTextWatcher.format(binding.root.editableText)
            }.show()
        }
    }

    override fun initBinding(): ChViewMobileNumberInputBinding {
        return ChViewMobileNumberInputBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun focus() {
        binding.root.focus()
    }

    fun setMobileNumber(mobileNumber: String?) {
        val mobileNumberInfo = ParseUtils.parseMobileNumber(mobileNumber)
        // When parsing succeeds, the parsed country replaces the current one and only the national
        // part is shown. Whenever the parser returns null, the input is shown unchanged under the
        // default country.
        mobileNumberInfo?.let { (countryCode, callingCode, number) ->
            setSelectedCountry(countryCode, callingCode)
            binding.root.text = number
        } ?: run {
            val defaultCountryCode = CountryUtils.getDefaultCountryCode()
            setSelectedCountry(defaultCountryCode, CountryUtils.getDefaultCallingCode())
            binding.root.text = mobileNumber
        }
    }

    private fun setSelectedCountry(countryCode: String, callingCode: Int) {
        _selectedCountryCode = countryCode
        _selectedCountryCallingCode = callingCode
        binding.chCountryMobileNumberInputSelectCountry.setCountry(_selectedCountryCode, _selectedCountryCallingCode)
        mobileNumberTextWatcher.setCountry(countryCode)
        // Reformatting after the watcher's country changes makes existing text follow the new
        // country's format right away, not only on the next edit.
        mobileNumberTextWatcher.format(binding.root.editableText)
    }
}
