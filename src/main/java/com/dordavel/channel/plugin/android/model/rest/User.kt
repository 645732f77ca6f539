package com.dordavel.channel.plugin.android.model.rest

import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.entity.ProfileEntity

/**
 * The person using the host app, as the service knows them.
 */
class User : Entity, ProfileEntity {
  override val id: String = ""
  val memberId: String? = null
  val version: Long = 0
  override val name: String? = null
  override val avatarUrl: String? = null
  val language: String? = null
  val profile: Map<String, Any?>? = null
  val mainChatId: String? = null
  val unsubscribeEmail: Boolean = false
  val unsubscribeTexting: Boolean = false
  /** "member" for a user the host signed in, "lead" otherwise. */
  val type: String? = null
  val alert: Int? = null
  val unread: Int? = null

  /**
   * True only for a non-blank mobileNumber; a missing profile or value gives false.
   */
  val isMobileNumberQualified: Boolean
    get() = getProfileValue("mobileNumber")?.toString()?.isNotBlank() == true

  /**
   * Same rule for the email value.
   */
  val isEmailQualified: Boolean
    get() = getProfileValue("email")?.toString()?.isNotBlank() == true

  /**
   * Null when there is no profile or no such key.
   */
  fun getProfileValue(key: String): Any? = profile?.get(key)
}
