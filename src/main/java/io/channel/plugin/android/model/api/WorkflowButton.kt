/*
 * Immutable workflow button record, compared and copied by its four string fields.
 */
package io.channel.plugin.android.model.api

data class WorkflowButton(
    val id: String,
    val name: String,
    val type: String,
    val nextSectionId: String,
)
