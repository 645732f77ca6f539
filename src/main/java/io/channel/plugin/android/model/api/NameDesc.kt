/*
 * Holds a name and description read from JSON; either may be null.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName

data class NameDesc(
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?
)
