/*
 * A read state as deserialized: unread and alert stay 0, and readAt stays null, when the answer
 * omits them. updatedAt decides which copy is kept.
 */
package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import io.channel.plugin.android.model.entity.Entity

/**
 * A person's read state in one chat.
 */
class Session : Entity, UpdatableEntity {
  override val id: String = ""
  val chatId: String? = null
  val chatType: String? = null
  val personType: String? = null
  val personId: String? = null
  val unread: Int = 0
  val alert: Int = 0
  val readAt: Long? = null
  override val updatedAt: Long? = null
}
