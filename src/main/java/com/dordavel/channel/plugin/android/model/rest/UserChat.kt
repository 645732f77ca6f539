package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import io.channel.plugin.android.model.entity.Entity

class UserChat : Entity, UpdatableEntity {
  override val id: String = ""
  val channelId: String? = null
  val userId: String? = null
  val state: String? = null
  val handlingType: String? = null
  val teamId: String? = null
  val assigneeId: String? = null
  val frontMessageId: String? = null
  val createdAt: Long? = null
  override val updatedAt: Long? = null
}
