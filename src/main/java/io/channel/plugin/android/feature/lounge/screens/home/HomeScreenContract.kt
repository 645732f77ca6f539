/*
 * Pairs the Home tab's presenter, which reads all chats and resolves messenger, medium link and
 * app widget requests, with the view that shows reading progress and opens URLs.
 */
package io.channel.plugin.android.feature.lounge.screens.home

import io.channel.plugin.android.base.contract.BasePresenterContract

internal interface HomeScreenContract {

    interface Presenter : BasePresenterContract {
        /** Loads the channel's medium links for the contacts card. */
        fun init(channelId: String)

        fun readAll()

        fun connectMessenger(name: String)

        fun callMediumLink(channelId: String, appId: String)

        fun triggerAppWidget(channelId: String, appWidgetId: String)
    }

    interface View {
        fun onReadingChange(isReading: Boolean)

        fun openUrl(url: String)

        fun openWebView(url: String)
    }
}
