/*
 * A team entity with its id, name and channel operation id.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.entity.Entity

class Team : Entity {
    override val id: String = ""
    val name: String? = null
    val channelOperationId: String? = null
}
