/*
 * Carries an optional display name and avatar URL for profiles.
 */
package io.channel.plugin.android.model.entity

internal interface ProfileEntity {
    val name: String?
    val avatarUrl: String?
}
