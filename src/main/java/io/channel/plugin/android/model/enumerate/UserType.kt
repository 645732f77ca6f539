/*
 * User categories that Gson maps from "member", "lead" and "unified".
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName

internal enum class UserType {
    @SerializedName("member")
    MEMBER,

    @SerializedName("lead")
    LEAD,

    @SerializedName("unified")
    UNIFIED
}
