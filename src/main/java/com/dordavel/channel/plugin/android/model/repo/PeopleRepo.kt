package com.dordavel.channel.plugin.android.model.repo

import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

/**
 * An answer that carries the managers and bots its chats and messages name; they go to their stores.
 */
internal abstract class PeopleRepo : BaseRepo() {
  val managers: List<Manager>? = null
  val bots: List<Bot>? = null

  override fun update() {
    // Both lists go to add as sent, null included.
    ManagerStore.get().managers.add(managers)
    BotStore.get().bots.add(bots)
  }
}
