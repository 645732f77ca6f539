/*
 * Runs the Home tab's network calls and reports back through HomeScreenContract.View; Api calls
 * are bound to this presenter, and app store calls run in presenterScope.
 */
package io.channel.plugin.android.feature.lounge.screens.home

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.global.Api
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.network.ApiService

internal class HomeScreenPresenter(
    private val view: HomeScreenContract.View
) : BasePresenter(), HomeScreenContract.Presenter {

    override fun init(channelId: String) {
        // Asks for the lounge media with an empty list and calls update on the result.
        Api.getLoungeMedia(channelId, emptyList()).call { it.update() }.bind(this)
    }

    override fun readAll() {
        // A read already running under READ_CHATS makes a second tap do nothing.
        if (!isRunning(BindAction.READ_CHATS)) {
            view.onReadingChange(true)
            Api.readAll()
                .onComplete { view.onReadingChange(false) }
                .call()
                .bind(this, BindAction.READ_CHATS)
        }
    }

    override fun connectMessenger(name: String) {
        // Opens the messenger link only when the response carries a uri.
        Api.getMessengerConnect(name)
            .call { messengerUri -> messengerUri.uri?.let(view::openUrl) }
            .bind(this)
    }

    override fun callMediumLink(channelId: String, appId: String) {
        presenterScope.launch {
            ApiService.appStoreApi.callMediumLink(channelId, appId)?.let { view.openUrl(it.attributes.url) }
        }
    }

    override fun triggerAppWidget(channelId: String, appWidgetId: String) {
        presenterScope.launch {
            // Only a Web action opens a web view; any other action is ignored.
            when (val action = ApiService.appStoreApi.awaitTriggerAppWidget(channelId, appWidgetId)) {
                is Action.Web -> view.openWebView(action.attributes.url)
                else -> {}
            }
        }
    }
}
