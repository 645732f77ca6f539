/*
 * Declares a single read-only string identifier that entity models share.
 */
package io.channel.plugin.android.model.entity

interface Entity {
    val id: String
}
