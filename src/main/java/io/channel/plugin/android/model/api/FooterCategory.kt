/*
 * Describes how the chat footer is shown: its category, an optional button kind and a localized
 * text resolved on each read.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.model.rest.I18n
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.DefaultEnumValue

data class FooterCategory(
    val type: FooterCategoryType,
    val buttonType: FooterButtonType?,
    private val footerTextI18nMap: I18n?
) {
    enum class FooterCategoryType {
        @SerializedName("input") Input,
        @SerializedName("blocked") Blocked,
        @SerializedName("hidden") Hidden,
        /**
         * Unknown carries DefaultEnumValue, marking it as this enum's fallback constant.
         */
        @DefaultEnumValue
        @SerializedName("unknown") Unknown,
    }

    enum class FooterButtonType {
        @SerializedName("newChat") NewChat,
        @SerializedName("startChat") StartChat,
    }

    /**
     * Null when no I18n map was sent.
     */
    val footerText: String? get() = footerTextI18nMap?.get()
}
