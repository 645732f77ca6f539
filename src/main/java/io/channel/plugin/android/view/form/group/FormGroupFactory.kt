/*
 * Turns one input of a form into the view group that edits or shows it: it reads the input at the
 * given index, works out whether the keyboard should offer next, picks a group type, and builds
 * the matching FormGroup with the index passed along. A submitted form forces the COMPLETE type,
 * and CSAT detection comes before the type switch.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import io.channel.plugin.android.model.entity.Form
import io.channel.plugin.android.model.enumerate.FormGroupType

/**
 * The group of the form's input at [index]. A submitted form shows every input as its sent answer; otherwise a
 * CSAT input gets the emoji row and any other input the group of its FormGroupType.
 */
internal fun createFormGroup(context: Context, form: Form, index: Int): FormGroup {
    // index must lie within form.inputs; one outside throws.
    val input = form.inputs[index]
    val title = input.label
    val required = input.required
    // The keyboard offers "next" while a later input takes typing.
    val allowNext = form.inputs.drop(index + 1).any {
        !it.readOnly && it.getFormGroupType() in listOf(
            FormGroupType.TEXT, FormGroupType.EMAIL, FormGroupType.NUMBER, FormGroupType.MOBILE_NUMBER
        )
    }
    // Submission outranks the input's own type, so every group of a sent form is a
    // CompleteFormGroup.
    val type = if (form.getSubmitted()) FormGroupType.COMPLETE else input.getFormGroupType()
    val csatType = CsatSelectFormGroup.Type.get(input)
    // A CSAT input skips the type switch below unless the form is submitted, whatever its
    // FormGroupType.
    if (csatType != null && type != FormGroupType.COMPLETE) {
        return CsatSelectFormGroup(context, title, required, csatType, input.options, index)
    }
    return when (type) {
        FormGroupType.EMAIL -> EmailFormGroup(context, title, required, input.readOnly, index, allowNext)
        FormGroupType.TEXT -> TextFormGroup(context, title, required, input.readOnly, index, allowNext)
        FormGroupType.MOBILE_NUMBER -> MobileNumberFormGroup(context, title, required, input.readOnly, index, allowNext)
        FormGroupType.NUMBER -> NumberFormGroup(context, title, required, input.readOnly, index, allowNext)
        FormGroupType.DATE -> DateFormGroup(context, title, required, index)
        FormGroupType.DATETIME -> DateTimeFormGroup(context, title, required, index)
        FormGroupType.SINGLE_SELECT -> SingleSelectFormGroup(context, title, required, input.dataType, input.options, index)
        FormGroupType.MULTI_SELECT -> MultiSelectFormGroup(context, title, required, input.dataType, input.options, index)
        FormGroupType.BOOLEAN -> BooleanFormGroup(context, title, required, index)
        FormGroupType.RADIO -> RadioFormGroup(context, title, required, input.dataType, input.options, index)
        FormGroupType.CHECKBOX -> CheckBoxFormGroup(context, title, required, input.dataType, input.options, index)
        // The input's own type is passed, since type holds COMPLETE here, so the group can show
        // the answer by its kind.
        FormGroupType.COMPLETE ->
            CompleteFormGroup(context, title, required, input.getFormGroupType(), input.dataType, input.value, index)
        // The when covers every FormGroupType with no else, so a new enum value fails to compile
        // until it gets a branch.
        FormGroupType.UNKNOWN -> UnknownFormGroup(context, title, required, index)
    }
}
