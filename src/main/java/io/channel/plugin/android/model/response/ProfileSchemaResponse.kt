/*
 * Response that wraps profile schemas, and the list stays null when the JSON field is absent.
 */
package io.channel.plugin.android.model.response

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.api.ProfileSchema

internal data class ProfileSchemaResponse(
    @SerializedName("profileSchemas")
    val profileSchemas: List<ProfileSchema>?
)
