/*
 * Meeting direction that Gson maps from "inbound" or "outbound", with a convenience check.
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName

enum class MeetDirection {
    @SerializedName("inbound")
    Inbound,

    @SerializedName("outbound")
    Outbound;

    val isOutbound get() = this == Outbound
}
