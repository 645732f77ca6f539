/*
 * Describes a messaging-medium link shown as a contact. Its title is picked from per-language
 * names, and its icon is loaded from a URL or falls back to a bundled drawable. A click is
 * forwarded to a listener with the channel and medium ids.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.open.option.Language

import io.channel.plugin.android.enumerate.MediumType
import io.channel.plugin.android.view.base.ChImageView

data class MediumLink(
    val id: String,
    val channelId: String,
    val name: String,
    val mediumType: MediumType,
    val mediumId: String?,
    val nameI18nMap: Map<String, String>,
    val iconUrl: String?
) : Contact {
    /**
     * Stays empty until setTitle is called.
     */
    override var title: String = ""
        private set

    /**
     * Looks up the name under the key language.toString(), and a missing key yields an empty
     * title. Returns this so the call can be chained after construction.
     */
    fun setTitle(language: Language): MediumLink {
        title = nameI18nMap[language.toString()] ?: ""
        return this
    }


    override val description: String?
        get() = null

    override fun setIcon(imageView: ChImageView?) {
        if (imageView == null) return

        // A null or blank URL shows the bundled drawable instead of starting a Glide load.
        if(iconUrl.isNullOrBlank()) {
            imageView.setImageResource(R.drawable.ch_icon_chat_progress_filled)
        } else {
            GlideManager
                .with(imageView.context)
                .load(iconUrl)
                .dontAnimate()
                .cacheResult()
                .into(imageView)
        }
    }

    override fun doAction(listener: OnIntegrationClickListener?) {
        // A null mediumId is sent as an empty string. Without a listener, nothing happens.
        listener?.onMediumLinkClick(channelId, mediumId ?: "")
    }
}
