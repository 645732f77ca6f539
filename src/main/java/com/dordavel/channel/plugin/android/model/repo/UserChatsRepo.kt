/*
 * Chats with their sessions and messages, plus a next string; update does not store the chats
 * themselves.
 */
package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat

internal class UserChatsRepo : PeopleRepo() {
  val next: String? = null
  val userChats: List<UserChat>? = null
  val sessions: List<Session>? = null
  val messages: List<Message>? = null

  /**
   * Does nothing beyond calling update.
   */
  fun set() {
    update()
  }
}
