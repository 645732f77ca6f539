/*
 * Holds a phone number as country code, calling code and local text, and Gson writes it through
 * the attached serializer as one string.
 */
package io.channel.plugin.android.view.form.model

import com.dordavel.channel.plugin.android.util.CountryUtils
import io.channel.com.google.gson.annotations.JsonAdapter

@JsonAdapter(MobileNumberDataSerializer::class)
data class MobileNumberData(
    val countryCode: String,
    val callingCode: Int,
    val text: String
) {
    companion object {
        /**
         * Country and calling code come from the CountryUtils defaults, and the text is empty
         * unless given.
         */
        fun createDefault(mobileNumberText: String = "") = MobileNumberData(
            countryCode = CountryUtils.getDefaultCountryCode(),
            callingCode = CountryUtils.getDefaultCallingCode(),
            text = mobileNumberText
        )
    }
}
