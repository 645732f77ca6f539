package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger

import android.content.Context
import com.dordavel.channel.plugin.android.model.entity.Contact
import io.channel.plugin.android.feature.lounge.screens.home.view.appmessenger.IntegrationAppButton

/**
 * Builds the button of one contact, a tap on it going to the listener.
 */
internal fun LoungeAppButtonView(
    context: Context,
    contact: Contact,
    listener: OnIntegrationClickListener
): IntegrationAppButton {
    return IntegrationAppButton(context).apply {
        // this.listener is the button's property, not the parameter it is set from.
        this.listener = listener
        item = contact
    }
}
