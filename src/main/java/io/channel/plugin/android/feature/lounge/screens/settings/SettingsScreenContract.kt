/*
 * Pairs the settings screen with its presenter: the view starts loading with init and receives
 * each LoadState of SettingsScreenView.State back through onStateChanged.
 */
package io.channel.plugin.android.feature.lounge.screens.settings

import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal interface SettingsScreenContract {
    interface View {
        fun onStateChanged(loadState: LoadState<SettingsScreenView.State>)
    }

    interface Presenter : BasePresenterContract {
        fun init(channelId: String)
    }
}
