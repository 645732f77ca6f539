package com.dordavel.channel.plugin.android.model.entity

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import io.channel.plugin.android.view.base.ChImageView

/**
 * One way to reach the channel, shown as an icon and a title; a tap calls [doAction].
 */
interface Contact {
  val title: String
  /**
   * AppMessenger always returns null here.
   */
  val description: String?

  fun setIcon(imageView: ChImageView?)

  /**
   * The listener may be null.
   */
  fun doAction(listener: OnIntegrationClickListener?)
}
