/*
 * Constants that Gson reads and writes as the lowercase names given by SerializedName.
 */
package io.channel.plugin.android.enumerate

import io.channel.com.google.gson.annotations.SerializedName

enum class MediumType {
    @SerializedName("native") NATIVE,
    @SerializedName("phone") PHONE,
    @SerializedName("email") EMAIL,
    @SerializedName("app") APP,
}
