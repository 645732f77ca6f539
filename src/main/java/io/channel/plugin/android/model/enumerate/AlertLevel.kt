/*
 * Two alert levels that Gson maps from "alert" and "unread".
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName

enum class AlertLevel {
    @SerializedName("alert")
    Alert,

    @SerializedName("unread")
    Unread
}
