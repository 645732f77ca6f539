/*
 * Display groups for form inputs, chosen first from a profile binding key and otherwise from the
 * input's FormInputType. fromFormInput never returns COMPLETE; that value exists only for callers
 * that set it directly. A "user.profile.name" binding gets no group of its own here and falls
 * through to the input type.
 */
package io.channel.plugin.android.model.enumerate

import io.channel.plugin.android.model.entity.FormInput

enum class FormGroupType {
    EMAIL,
    TEXT,
    MOBILE_NUMBER,
    NUMBER,
    DATE,
    DATETIME,
    SINGLE_SELECT,
    MULTI_SELECT,
    BOOLEAN,
    RADIO,
    CHECKBOX,
    COMPLETE,

    UNKNOWN;

    companion object {
        // A known binding key takes precedence over the input type
        fun fromFormInput(formInput: FormInput): FormGroupType {
            // For example, bindingKey "user.profile.email" with type TEXT yields EMAIL without
            // looking at the type. Meanwhile, "user.profile.name" with type TEXT gives UNKNOWN
            // here, so it becomes TEXT.
            fromBindingKey(formInput.bindingKey).let {
                return if (it == UNKNOWN) {
                    fromInputType(formInput.type)
                } else it
            }
        }

        private fun fromInputType(type: FormInputType): FormGroupType {
            return when (type) {
                FormInputType.TEXT -> TEXT
                FormInputType.NUMBER -> NUMBER
                FormInputType.BOOL -> BOOLEAN
                FormInputType.DATE -> DATE
                FormInputType.DATETIME -> DATETIME
                FormInputType.RADIO -> RADIO
                FormInputType.SINGLE_SELECT -> SINGLE_SELECT
                FormInputType.CHECKBOX -> CHECKBOX
                FormInputType.MULTI_SELECT -> MULTI_SELECT
                else -> UNKNOWN
            }
        }

        private fun fromBindingKey(bindingKey: String?): FormGroupType {
            return when (bindingKey) {
                "user.profile.mobileNumber" -> MOBILE_NUMBER
                "user.profile.email" -> EMAIL
                else -> UNKNOWN
            }

        }
    }
}
