/*
 * A single AFL type that Gson maps from the "faq" string.
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName

internal enum class AlfType {
    @SerializedName("faq")
    Faq
}
