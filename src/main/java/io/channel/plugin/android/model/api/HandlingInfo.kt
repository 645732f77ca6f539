/*
 * Pairs a handling's id and type, either read from JSON or copied from a Handling through the
 * secondary constructor.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName

data class HandlingInfo(
    @field:SerializedName("id")
    val id: String?,
    @field:SerializedName("type")
    val type: String,
) {
    constructor(handling: Handling) : this(
        id = handling.id,
        type = handling.type,
    )
}
