/*
 * Edits a MOBILENUMBER value as a country-code selector placed at the left of a phone-number text
 * field. The group keeps its own copy of the country code, calling code and typed number. On each
 * edit the text watcher updates the number, and submitData packs the three into a MobileNumberData
 * that is passed to cacheData. Picking a country in the bottom sheet updates the codes and asks
 * the watcher to format the text again. setData is the only path that rebuilds these fields from
 * an incoming value.
 */
package io.channel.plugin.android.view.form.group

import android.annotation.SuppressLint
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.mobile.MobileNumberTextWatcher
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.form.ChTextField
import io.channel.plugin.android.view.form.custom.CountryCodeView
import io.channel.plugin.android.view.form.dialog.ChCountryCodeBottomSheetDialog
import io.channel.plugin.android.view.form.model.MobileNumberData

/**
 * MOBILENUMBER formGroup
 */
@SuppressLint("ViewConstructor")
internal class MobileNumberFormGroup(
    context: Context,
    title: String?,
    required: Boolean,
    override val readOnly: Boolean,
    index: Int,
    allowNext: Boolean,
) : FormGroup(
    context = context,
    title = title,
    required = required,
    hasContentPadding = false,
    index = index
), FocusableFormGroup {

    private val textField: ChTextField = ChTextField(context).apply {

        hintKey = "ch.profile_form.placeholder"
        this.readOnly = readOnly
        style = this.readOnly.ifTrue(ChTextField.Style.DIM, ChTextField.Style.NORMAL)
        inputType = ChTextField.InputType.MOBILE_NUMBER
        setImeOptions(allowNext.ifTrue(EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE))
    }

    private val countryCodeView = CountryCodeView(context).apply {

        isEnabled = !readOnly
    }

    /**
     * These stay empty and 0 until handleData or a country pick sets them.
     */
    private var countryCode = ""
    private var callingCode = 0
    private var mobileNumberText = ""

    private val mobileTextWatcher = MobileNumberTextWatcher { text ->

        mobileNumberText = text
        submitData()
    }

    init {

        countryCodeView.setOnClickListener {

            // The picked country's calling code goes through toInt, so a value such as "82"
            // becomes 82. The watcher then gets the new country and is asked to format the
            // existing text.
            ChCountryCodeBottomSheetDialog(
                context = context,
                selectedCountryCode = countryCode,
                currentUserLanguageCode = SettingsStore.get().language.get().toString(),
                onSelectCountry = { country ->

                    this@MobileNumberFormGroup.countryCode = country.code
                    callingCode = country.callingCode.toInt()
                    countryCodeView.setCountry(country.code, country.callingCode.toInt())
                    mobileTextWatcher.setCountry(country.code)
                    mobileTextWatcher.format(textField.editableText)
                }
            ).show(this, BindAction.BIND_DIALOG)
        }

        textField.setLeftContentView(
            countryCodeView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        container.addView(
            textField, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun handleData(data: Any?, init: Boolean) {

        // cacheData calls back here with init false on every edit. Returning early keeps the field
        // text and the copied fields from being reset.
        if (init.not()) return

        // A stored MobileNumberData is used as is. A string is parsed into country code, calling
        // code and national number. Anything else gives the default.
        val mobileData = when (data) {
            is MobileNumberData -> data
            is String -> createMobileNumberData(data)
            else -> MobileNumberData.createDefault()
        }

        countryCode = mobileData.countryCode
        callingCode = mobileData.callingCode
        mobileNumberText = mobileData.text

        // The watcher gets its country before it is attached and before the text is set, so the
        // first text it sees already has a country.
        countryCodeView.setCountry(mobileData.countryCode, mobileData.callingCode)
        mobileTextWatcher.setCountry(mobileData.countryCode)
        textField.textWatcher = mobileTextWatcher
        textField.text = mobileData.text
    }

    private fun createMobileNumberData(data: String): MobileNumberData {
        // When the string cannot be parsed, the default data is built from the raw string.
        return ParseUtils.parseMobileNumber(data)?.let { (countryCode, callingCode, nationalNumber) ->
            MobileNumberData(
                countryCode = countryCode,
                callingCode = callingCode,
                text = nationalNumber
            )
        } ?: MobileNumberData.createDefault(data)
    }

    private fun submitData() {

        // An empty number reports null, so a cleared field counts as no value even when a country
        // is chosen.
        if (mobileNumberText.isEmpty()) {
            cacheData(null)
        } else {
            cacheData(
                MobileNumberData(
                    countryCode = countryCode,
                    callingCode = callingCode,
                    text = mobileNumberText
                )
            )
        }
    }

    override fun handleError(message: String?) {

        super.handleError(message)

        textField.hasError = message != null
    }

    override fun setFocus() {

        textField.focus()
    }

    override fun onRelease() {

        textField.onTextChangedListener = null
    }
}
