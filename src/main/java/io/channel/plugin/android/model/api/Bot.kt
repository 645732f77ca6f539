/*
 * Models a bot as a Person whose fields Gson fills from JSON, with private setters so outside code
 * cannot change them. The name comes from NameDescI18nEntity's implementation. personType and
 * personId are derived and are not read from JSON.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.JsonAdapter
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.NameDescI18nMapDeserializer
import io.channel.plugin.android.model.entity.NameDescI18nEntity
import io.channel.plugin.android.model.entity.Person

class Bot: Person, NameDescI18nEntity {

    @SerializedName("id")
    override val id = ""

    @SerializedName("name")
    override val defaultName = ""

    @SerializedName("description")
    override var defaultDescription: String? = null
        private set

    /**
     * Parsed with NameDescI18nMapDeserializer instead of Gson's default map handling, and null
     * when the key is absent.
     */
    @SerializedName("nameDescI18nMap")
    @JsonAdapter(NameDescI18nMapDeserializer::class)
    override var nameDescI18nMap: Map<String, NameDesc>? = null
        private set

    @SerializedName("avatarUrl")
    override var avatarUrl: String? = null
        private set

    /**
     * Comes from the JSON key "ai", and stays false when the payload omits it.
     */
    @SerializedName("ai")
    var isAi: Boolean = false
        private set

    override val name: String?
        get() = super<NameDescI18nEntity>.name
    override val personType: String
        get() = "bot"
    override val personId: String
        get() = id
}
