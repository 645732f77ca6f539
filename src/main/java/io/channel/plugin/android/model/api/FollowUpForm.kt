/*
 * Models a follow-up form parsed by Gson whose inputs decide retry and submit. Submitting needs at
 * least one email or mobile-number input with a value, read from the caller's index-keyed map
 * first and the input's stored value second.
 */
package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.extension.oneOf
import io.channel.plugin.android.model.entity.Form

data class FollowUpForm(
    @SerializedName("inputs") override val inputs: List<FollowUpFormInput> = mutableListOf(),
    @SerializedName("submittedAt") override val submittedAt: Long? = null,
    @SerializedName("type") override val type: String = ""
) : Form {
    /**
     * Retry is possible while any input remains editable.
     */
    override val canRetry: Boolean
        get() = inputs.any { !it.readOnly }

    fun getContactCount(): Int =
        inputs.count { it.bindingKey.oneOf("user.profile.email", "user.profile.mobileNumber") }

    /**
     * Example: inputs [name, email] with values {1: null} falls back to the email input's stored
     * value, so a stored email still allows submitting.
     */
    override fun canSubmit(values: Map<Int, Any?>): Boolean =
        inputs
            .withIndex()
            .filter {
                it.value.bindingKey.oneOf(
                    "user.profile.email",
                    "user.profile.mobileNumber"
                )
            }
            .any {
                (values[it.index]?: it.value.value) != null
            }
}
