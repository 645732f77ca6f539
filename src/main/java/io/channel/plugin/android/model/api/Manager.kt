/*
 * Represents a manager as read from JSON. Gson fills each annotated field, and the localized name
 * map goes through its own deserializer. The Person members are derived from those fields rather
 * than stored separately.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.JsonAdapter
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.NameDescI18nMapDeserializer
import io.channel.plugin.android.model.entity.NameDescI18nEntity
import io.channel.plugin.android.model.entity.Person

class Manager : Person, NameDescI18nEntity {
    // api field
    @SerializedName("id")
    override val id = ""

    @SerializedName("name")
    override val defaultName = ""

    @SerializedName("description")
    override var defaultDescription: String? = null
        private set

    /**
     * This key is read through NameDescI18nMapDeserializer instead of Gson's default map handling.
     */
    @SerializedName("nameDescI18nMap")
    @JsonAdapter(NameDescI18nMapDeserializer::class)
    override var nameDescI18nMap: Map<String, NameDesc>? = null
        private set

    @SerializedName("avatarUrl")
    override var avatarUrl: String? = null
        private set

    /**
     * The JSON keys for contact details end in "ForFront", but the properties drop that suffix.
     */
    @SerializedName("mobileNumberForFront")
    val mobileNumber: String? = null

    @SerializedName("emailForFront")
    val email: String? = null

    @SerializedName("showDescriptionToFront")
    val showDescriptionToFront: Boolean? = null

    @SerializedName("displayAsChannel")
    val displayAsChannel: Boolean? = null

    /**
     * Gives Java callers a non-null flag, so a null or false displayAsChannel both read as false.
     */
    @Deprecated("Java support", replaceWith = ReplaceWith("displayAsChannel"))
    val isDisplayAsChannel: Boolean
        get() = displayAsChannel == true

    @SerializedName("removed")
    val removed: Boolean? = null

    /**
     * Same null-to-false rule as isDisplayAsChannel, applied to removed.
     */
    @Deprecated("Java support", replaceWith = ReplaceWith("removed"))
    val isRemoved: Boolean
        get() = removed == true

    // abstract field
    override val name: String?
        get() = super<NameDescI18nEntity>.name

    /**
     * Fixed type tag. Together with personId, which mirrors id, it identifies this person as a
     * manager.
     */
    override val personType: String
        get() = "manager"

    override val personId: String
        get() = id
}
