package io.channel.plugin.android.feature.chat.view.footer

/**
 * Tag strings kept private to this file.
 */
private const val NameTag = "Name"

private const val PlaceholderTag = "placeholder"
