/*
 * Describes a button by its title, color variant name and the Action it carries.
 */
package io.channel.plugin.android.model.api

data class Button(
    val title: String,
    val colorVariant: String,
    val action: Action
)
