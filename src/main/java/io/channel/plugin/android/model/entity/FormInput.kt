/*
 * Describes one form field: its label, optional binding key, current value, read-only and required
 * flags, input and data types, and choice options. It derives a display group through
 * FormGroupType, and a short key from the binding key.
 */
package io.channel.plugin.android.model.entity

import io.channel.plugin.android.model.enumerate.DataType
import io.channel.plugin.android.model.enumerate.FormGroupType
import io.channel.plugin.android.model.enumerate.FormInputType

interface FormInput {
    val label: String

    val bindingKey: String?

    val value: Any?

    val readOnly: Boolean

    val type: FormInputType

    val dataType: DataType

    val required: Boolean

    val options: List<Any>?

    fun clone(newValue: Any?): FormInput

    fun getFormGroupType(): FormGroupType {
        return FormGroupType.fromFormInput(this)
    }

    /**
     * Only the three user profile bindings get short names; any other key, including null, falls
     * to the else branch.
     */
    fun getKey(): String {
        return when (bindingKey) {
            "user.profile.mobileNumber" -> "mobileNumber"
            "user.profile.email" -> "email"
            "user.profile.name" -> "name"
            else -> ""
        }
    }
}
