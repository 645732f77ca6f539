/*
 * Carries an app's id and title, an optional description and avatar URL, and a built-in flag.
 */
package io.channel.plugin.android.model.api

internal data class App(
    val id: String,
    val title: String,
    val description: String?,
    val avatarUrl: String?,
    val isBuiltIn: Boolean
)
