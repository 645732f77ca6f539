/*
 * A Contact for the channel's phone number. The number is the title, there is no description, the
 * icon is the channel drawable, and doAction passes the number to the listener's onCallClick.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.model.entity.Contact
import io.channel.plugin.android.view.base.ChImageView

/**
 * The channel's phone number; a tap dials it.
 */
class PhoneContact(private val phoneNumber: String) : Contact {
  override val title: String
    get() = phoneNumber

  override val description: String?
    get() = null

  override fun setIcon(imageView: ChImageView?) {
    imageView?.setImageResource(R.drawable.ch_icon_channel)
  }

  /**
   * With a null listener, the action does nothing.
   */
  override fun doAction(listener: OnIntegrationClickListener?) {
    listener?.onCallClick(phoneNumber)
  }
}
