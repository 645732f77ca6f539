/*
 * Gson reads and writes each constant as its lowercase JSON name through SerializedName; for
 * example, datetime maps to DATETIME. UNKNOWN is the only constant marked DefaultEnumValue.
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.DefaultEnumValue

/**
 * The kind of value a form input holds.
 */
enum class DataType {
    @SerializedName("string")
    STRING,

    @SerializedName("number")
    NUMBER,

    @SerializedName("boolean")
    BOOLEAN,

    @SerializedName("date")
    DATE,

    @SerializedName("datetime")
    DATETIME,

    @SerializedName("list")
    LIST,

    @DefaultEnumValue
    @SerializedName("unknown")
    UNKNOWN
}
