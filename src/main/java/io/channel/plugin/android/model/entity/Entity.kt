package io.channel.plugin.android.model.entity

/**
 * Implemented by models that carry a string identifier.
 */
internal interface Entity {
    val id: String
}
