/*
 * Holds one follow-up form input as parsed by Gson, with defaults for absent fields.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.model.enumerate.FormInputType

data class FollowUpFormInput(
    @SerializedName("label") override val label: String = "",
    @SerializedName("bindingKey") override val bindingKey: String = "",
    @SerializedName("value") override val value: Any? = null,
    @SerializedName("readOnly") override val readOnly: Boolean = false,
    @SerializedName("type") override val type: FormInputType = FormInputType.UNKNOWN,
    @SerializedName("dataType") override val dataType: DataType = DataType.UNKNOWN,
) : FormInput {
    /**
     * Follow-up inputs are never required and offer no options, whatever the payload holds.
     */
    override val required: Boolean
        get() = false

    override val options: List<Any>
        get() = emptyList()

    /**
     * Returns a copy with only the value replaced and every other field kept, leaving this
     * instance unchanged.
     */
    override fun clone(newValue: Any?): FormInput {
        return copy(value = newValue)
    }
}
