/*
 * Holds an optional welcome message and bot, mapped by Gson from JSON keys of the same names.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName

internal data class AlfQuickPublish(
    @SerializedName("welcomeMessage")
    val welcomeMessage: NestedMessage? = null,
    @SerializedName("bot")
    val bot: Bot? = null
)
