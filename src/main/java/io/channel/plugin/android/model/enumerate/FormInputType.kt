/*
 * Input kinds that Gson maps from their JSON names. UNKNOWN carries the DefaultEnumValue
 * annotation, and FormGroupType turns it into its own UNKNOWN.
 */
package io.channel.plugin.android.model.enumerate

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.DefaultEnumValue

enum class FormInputType {
    @SerializedName("text")
    TEXT,

    @SerializedName("number")
    NUMBER,

    @SerializedName("bool")
    BOOL,

    @SerializedName("date")
    DATE,

    @SerializedName("datetime")
    DATETIME,

    @SerializedName("radio")
    RADIO,

    @SerializedName("singleSelect")
    SINGLE_SELECT,

    @SerializedName("checkbox")
    CHECKBOX,

    @SerializedName("multiSelect")
    MULTI_SELECT,

    @DefaultEnumValue
    @SerializedName("unknown")
    UNKNOWN;
}
