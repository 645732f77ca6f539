/*
 * Exposes the channel store to UI code: one function forwards the current channel, and the other
 * maps it to the name view's layout and text colour.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.store.binder.Binder1
import io.channel.plugin.android.feature.lounge.screens.home.view.ChannelNameView
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.ChannelStore

object ChannelSelectorKt {

  @JvmStatic
  fun bindChannel(
    action: (Channel) -> Unit
  ): Binder = Binder1(
    ChannelStore.get().channelState
  ).bind { channel ->
    channel?.let {
      // Null channel states are skipped, so action only receives a non-null Channel.
      action(it)
    }
  }

  internal fun bindChannelNameViewType(action: (ChannelNameView.Type) -> Unit): Binder =
    Binder1(
      ChannelStore.get().channelState
    ).bind { channel ->
      when (channel?.coverImageUrl) {
        // Without a cover image the Default type is built, and channel itself may still be null
        // here.
        null -> ChannelNameView.Type.Default(channel)
        else -> {
          // A bright cover gets black text and any other cover gets white text; a null name
          // becomes an empty string.
          val colorType = when {
            channel.coverImageBright -> ChannelNameView.Color.AbsoluteBlack
            else -> ChannelNameView.Color.AbsoluteWhite
          }

          ChannelNameView.Type.EmptyCoverArea(
            channelName = channel.name ?: "",
            themeColor = colorType
          )
        }
      }.let { action(it) }
    }
}
