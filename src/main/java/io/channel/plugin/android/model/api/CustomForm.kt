/*
 * Holds a custom form's inputs, submission time and type, read by Gson through the serialized
 * names, and decides submission readiness from entered values keyed by input index; retry is never
 * offered.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.Form

internal data class CustomForm(
    @SerializedName("inputs") override val inputs: List<CustomFormInput> = arrayListOf(),
    @SerializedName("submittedAt") override val submittedAt: Long? = null,
    @SerializedName("type") override val type: String = ""
) : Form {

    override fun canSubmit(values: Map<Int, Any?>): Boolean {
        return inputs
            .withIndex()
            .none { (index, input) ->
                input.required && (values[index] ?: input.value) == null
            }
    }

    override val canRetry: Boolean
        get() = false

}
