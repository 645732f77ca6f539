/*
 * Messages and sessions plus next and prev strings; update stores only the managers and bots
 * inherited from PeopleRepo.
 */
package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session

internal class MessagesRepo : PeopleRepo() {
  val messages: List<Message>? = null
  val sessions: List<Session>? = null
  val next: String? = null
  val prev: String? = null
}
