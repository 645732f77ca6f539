/*
 * Records one holiday date for a channel, keyed by its entity id.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.entity.Entity

data class Holiday(
    override val id: String,
    val channelId: String,
    val date: String,
): Entity
