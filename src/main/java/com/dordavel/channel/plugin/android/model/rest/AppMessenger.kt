package com.dordavel.channel.plugin.android.model.rest

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.view.base.ChImageView

/**
 * A messenger app the channel can be reached through; a tap asks the server for the link that connects the user.
 */
class AppMessenger : Contact {
  /**
   * Empty when absent; doAction passes this name to the listener.
   */
  val name: String = ""
  val iconUrl: String? = null
  val nameI18nMap: Map<String, String>? = null

  /**
   * Empty until setTitle runs; only setTitle writes it.
   */
  override var title: String = ""
    private set

  override val description: String?
    get() = null

  /** The name in the language, the plain name when there is none. */
  fun setTitle(language: Language): Contact {
    // Looks up by language.toString().
    title = nameI18nMap?.get(language.toString()) ?: name
    // Returns itself so the call can be chained.
    return this
  }

  override fun setIcon(imageView: ChImageView?) {
    if (imageView == null) return
    // A null or blank url shows the bundled icon instead of loading.
    if (iconUrl.isNullOrBlank()) {
      imageView.setImageResource(R.drawable.ch_icon_chat_progress_filled)
    } else {
      GlideManager.with(imageView.context).load(iconUrl).into(imageView)
    }
  }

  override fun doAction(listener: OnIntegrationClickListener?) {
    // With no listener the tap does nothing.
    listener?.onMessengerClick(name)
  }
}
