/*
 * Loads the settings screen's data in two steps. It reports LoadingState and fetches the available
 * languages. On success it subscribes to SettingsScreenSelector's user-settings binding for that
 * list and passes each State on as IdleState. A failed request reports ErrorState instead, and the
 * view's refresh click calls init again.
 */
package io.channel.plugin.android.feature.lounge.screens.settings

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.rest.Language
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.extension.onError
import io.channel.plugin.android.selector.SettingsScreenSelector
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

internal class SettingsScreenPresenter(
    val view: SettingsScreenContract.View
) : BasePresenter(), SettingsScreenContract.Presenter {

    override fun init(channelId: String) {
        // Runs before the new request so that a repeated init, such as the error refresh, does not
        // leave an earlier request or settings binding alongside the new one.
        unbindAll()

        view.onStateChanged(LoadingState)

        Api.getApi()
            .availableLanguages
            .onError { exception ->
                view.onStateChanged(ErrorState(exception))
            }
            .call { languages ->
                bindUserSettings(languages)
            }
            .bind(this)
    }

    private fun bindUserSettings(languages: List<Language>) {
        SettingsScreenSelector
            .bindUserSettings(languages) { state ->
                view.onStateChanged(IdleState(state))
            }
            .bind(this, BindAction.BIND_USER_SETTINGS)
    }
}
