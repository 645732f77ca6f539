/*
 * After each edit, the whole field is re-run through libphonenumber's as-you-type formatter, and
 * the resulting text is passed to the callback. The selfChange flag stops the watcher's own
 * replace from starting the formatting again.
 */
package com.dordavel.channel.plugin.android.util.mobile

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Formats a national mobile number as it is typed, by the country's rules, and reports the text.
 */
class MobileNumberTextWatcher(private val onTextChanged: (String) -> Unit) : TextWatcher {

  /**
   * Uses US rules until setCountry is called; a new country affects only later edits, not the text
   * already in the field.
   */
  private var formatter: AsYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("US")
  private var selfChange = false

  fun setCountry(countryCode: String) {
    formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode)
  }

  fun format(editable: Editable?) {
    if (editable == null || selfChange) return
    // Cleared first because the formatter keeps state. The digits are typed in again on each edit,
    // so with US rules "2015550123" becomes "(201) 555-0123".
    formatter.clear()
    var formatted = ""
    editable.filter { it.isDigit() }.forEach { formatted = formatter.inputDigit(it) }
    if (formatted != editable.toString()) {
      selfChange = true
      editable.replace(0, editable.length, formatted)
      selfChange = false
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable?) {
    if (selfChange) return
    format(s)
    onTextChanged(s?.toString().orEmpty())
  }
}
