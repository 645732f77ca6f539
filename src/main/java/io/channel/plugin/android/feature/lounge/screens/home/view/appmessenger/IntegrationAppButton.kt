/*
 * Button that shows one contact and acts on it when tapped. Assigning item redraws the whole
 * button: it hides all three icon views, shows the one that fits the item's type, lets the item
 * set its own icon, then picks a background colour and the title. Taps are handed to item.doAction
 * with the current listener.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view.appmessenger

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model.PhoneContact
import com.dordavel.channel.plugin.android.databinding.ChPluginViewIntegrationAppButtonBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.model.rest.AppMessenger
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.api.MediumLink
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChImageView

class IntegrationAppButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChPluginViewIntegrationAppButtonBinding>(context, attrs, defStyleAttr) {

    var listener: OnIntegrationClickListener? = null
    var item: Contact? = null
        set(value) {
            field = value

            // All icons are hidden first, so reassigning item never leaves two icons visible.
            hideAppButtonIconImageViews()

            // For example, a MediumLink with a blank iconUrl uses the medium-link image, and one
            // with a URL uses the messenger-app image. Null, PhoneContact and other types fall
            // through to the phone image.
            val contactImageView: ChImageView = when (value) {
                is AppMessenger -> binding.chImageIntegrationMessengerApp
                is MediumLink -> {
                    if (value.iconUrl.isNullOrBlank()) {
                        binding.chImageIntegrationMediumLink
                    } else {
                        binding.chImageIntegrationMessengerApp
                    }
                }
                else -> binding.chImageIntegrationPhone
            }
            contactImageView.visibility = View.VISIBLE

            // With a null item, the phone image is made visible but no icon is set on it.
            item?.setIcon(contactImageView)

            // The background is purple for MediumLink and cobalt for PhoneContact. AppMessenger,
            // null and any other type get white.
            if (item is MediumLink) {
                binding.chLayoutIntegrationApp.backColor = ColorSpec.Semantic(R.color.ch_bgtxt_purple_lighter)
            } else if (item is PhoneContact) {
                binding.chLayoutIntegrationApp.backColor = ColorSpec.Semantic(R.color.ch_bgtxt_cobalt_lighter)
            } else {
                binding.chLayoutIntegrationApp.backColor = ColorSpec.Semantic(R.color.ch_bg_white_normal)
            }
            // A null item clears the title.
            binding.chTextIntegrationAppName.text = value?.title
        }

    init {
        // item and listener are read at tap time, so later assignments take effect; a tap with a
        // null item does nothing.
        binding.root.setOnClickListener { item?.doAction(listener) }
    }

    override fun initBinding(): ChPluginViewIntegrationAppButtonBinding {
        return ChPluginViewIntegrationAppButtonBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onDetachedFromWindow() {
        // Clears any Glide request on the messenger-app image before the parent handles the
        // detach.
        GlideManager.with(context).clear(binding.chImageIntegrationMessengerApp)
        super.onDetachedFromWindow()
    }

    private fun hideAppButtonIconImageViews() {
        binding.chImageIntegrationMessengerApp.visibility = View.GONE
        binding.chImageIntegrationMediumLink.visibility = View.GONE
        binding.chImageIntegrationPhone.visibility = View.GONE
    }

}
