package com.dordavel.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import io.channel.plugin.android.store.SocketStore

/**
 * Connecting and every other state count as not disconnected.
 */
internal object SocketSelector {

  /** True while no socket connection is up or under way. */
  @JvmStatic
  fun isDisconnected(): Boolean = SocketStore.get().socketState.get() == SocketStatus.DISCONNECTED
}
