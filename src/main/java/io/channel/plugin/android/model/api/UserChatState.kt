/*
 * A user chat's state as Gson reads it from lowercase JSON names; Unknown is the constant marked
 * DefaultEnumValue.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.DefaultEnumValue

enum class UserChatState {
    @SerializedName("initial") Initial,
    @SerializedName("opened") Opened,
    @SerializedName("snoozed") Snoozed,
    @SerializedName("closed") Closed,
    @DefaultEnumValue
    @SerializedName("unknown") Unknown,
}
