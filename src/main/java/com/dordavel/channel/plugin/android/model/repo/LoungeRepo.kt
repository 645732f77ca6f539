package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.AppMessenger
import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.AppMessengerStore
import io.channel.plugin.android.store.ChannelStore

/**
 * What the lounge shows of the channel: the channel itself, the people it names, the messenger apps it can be
 * reached through and the app widgets on its Home.
 */
internal class LoungeRepo : PeopleRepo() {
  val channel: Channel? = null
  val appMessengers: List<AppMessenger>? = null
  val appWidgetInstallations: List<AppWidgetInstallation>? = null

  override fun update() {
    // super first, so the managers and bots are stored too.
    super.update()
    // A missing list is stored as empty.
    AppMessengerStore.get().appMessengers.set(appMessengers.orEmpty())
  }

  /**
   * update plus the channel; a null channel leaves the stored channel as it was.
   */
  fun set() {
    update()
    channel?.let { ChannelStore.get().channelState.set(it) }
  }
}
