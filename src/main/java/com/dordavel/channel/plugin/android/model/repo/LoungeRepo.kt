package com.dordavel.channel.plugin.android.model.repo

import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.ChannelStore

/**
 * What the lounge shows of the channel: the channel itself and the people it names.
 */
internal class LoungeRepo : PeopleRepo() {
  val channel: Channel? = null

  fun set() {
    update()
    channel?.let { ChannelStore.get().channelState.set(it) }
  }
}
