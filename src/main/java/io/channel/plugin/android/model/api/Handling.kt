/*
 * Carries a handling entry from the API: a type string plus an optional id, buttons and bot.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName

data class Handling(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String,
    @SerializedName("buttons") val buttons: List<WorkflowButton>?,
    @SerializedName("bot") val bot: HandlingBot?
)
