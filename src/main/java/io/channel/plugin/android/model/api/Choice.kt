/*
 * A named choice with an untyped value, readable only as text, and an optional map of localized
 * names and descriptions.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.NameDescI18nEntity

data class Choice(
    @SerializedName("name")
    override val defaultName: String,
    private val value: Any,
    override val nameDescI18nMap: Map<String, NameDesc>?
) : NameDescI18nEntity {

    /**
     * Stays null here, and only this class may set it.
     */
    override var defaultDescription: String? = null
        private set

    val valueAsString: String
        get() = value.toString()
}
