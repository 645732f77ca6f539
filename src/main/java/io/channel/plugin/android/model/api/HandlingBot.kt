/*
 * Holds a bot's profile as read from JSON. The default name comes from the "name" key, and
 * localized names and descriptions are kept in a map.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.NameDescI18nEntity
import io.channel.plugin.android.model.entity.ProfileEntity

data class HandlingBot(
    @field:SerializedName("name")
    override val defaultName: String,
    override val avatarUrl: String?,
    override val nameDescI18nMap: Map<String, NameDesc>?,
) : ProfileEntity, NameDescI18nEntity {
    /**
     * Nothing in this class assigns a description, so it stays null.
     */
    override var defaultDescription: String? = null
        private set

    /**
     * Uses NameDescI18nEntity's implementation of name.
     */
    override val name: String?
        get() = super<NameDescI18nEntity>.name
}
