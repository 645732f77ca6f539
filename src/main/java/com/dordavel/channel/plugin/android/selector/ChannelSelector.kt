package com.dordavel.channel.plugin.android.selector

import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.model.api.ChannelOperation

/**
 * Reads only its argument, so Java can call it statically without touching any store.
 */
object ChannelSelector {

  /**
   * True while the operation takes new chats: in operating hours, or away with chats still accepted.
   */
  @JvmStatic
  fun shouldAcceptAction(channelOperation: ChannelOperation): Boolean =
    channelOperation.inOperation || AwayOption.fromValue(channelOperation.awayOption) == AwayOption.ACTIVE
}
