/*
 * One message together with its chat and session. update is BaseRepo's empty one, so it stores
 * none of these fields.
 */
package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat

internal class MessageRepo : BaseRepo() {
  val message: Message? = null
  val userChat: UserChat? = null
  val session: Session? = null
}
