/*
 * A chat as the front API returns it: its state, its handling, its team and assignee, and its
 * creation and closing times. As an UpdatableEntity, its updatedAt decides which copy of the same
 * chat the stores keep.
 */
package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import io.channel.plugin.android.model.api.Handling
import io.channel.plugin.android.model.api.UserChatState
import io.channel.plugin.android.model.entity.Entity

class UserChat : Entity, UpdatableEntity {
  override val id: String = ""
  val channelId: String? = null
  val userId: String? = null
  val state: UserChatState? = null
  val handlingType: String? = null
  val handling: Handling? = null
  val footerCategory: String? = null
  val closedAt: Long? = null
  val teamId: String? = null
  val assigneeId: String? = null
  val frontMessageId: String? = null
  val createdAt: Long? = null
  override val updatedAt: Long? = null
}
