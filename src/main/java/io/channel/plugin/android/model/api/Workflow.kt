/*
 * Immutable value holder for one workflow record; as a data class it compares, hashes and copies
 * by all its fields.
 */
package io.channel.plugin.android.model.api

/**
 * Only revisionId has a default (null), so every other field must be passed at construction.
 */
data class Workflow(
    val id: String,
    val channelId: String,
    val triggerType: String,
    val exclusive: Boolean,
    val revisionId: String? = null,
    val name: String,
    val rank: Long,
    val state: String,
    val managerId: String,
    val useAlf: Boolean,
    val start: Int,
    val stop: Int,
    val chatOpen: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
