/*
 * Loads lounge data for the stored channel and user, and reports each phase to the view as a
 * LoungeBundleState: Loading first, then the bundle or an Error. bindFetchLoungeData registers a
 * handler on LoungeSelector's fetch event. That handler requests footer categories only when none
 * are stored, then runs the same fetch. Network calls are bound to this presenter or launched in
 * presenterScope.
 */
package io.channel.plugin.android.feature.lounge

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.selector.LoungeSelector
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.FooterCategoryStore
import io.channel.plugin.android.store.UserStore

internal class LoungePresenter(
    private val view: LoungeContract.View
): BasePresenter(), LoungeContract.Presenter {
    /**
     * The setter notifies the view only on a change, so repeated calls with the same flag show or
     * hide the error once.
     */
    private var userConstraint : Boolean = false
        set(value) {
            if (field != value) {
                view.showConstraintError(value)
            }
            field = value
        }

    override fun bindFetchLoungeData() {
        LoungeSelector.bindFetchEvent {
            val isEmptyFooterCategory = FooterCategoryStore.get().isEmpty()
            if (isEmptyFooterCategory) {
                presenterScope.launch {
                    ApiService.frontApi.getFooterCategories()
                }
            }
            fetchLoungeData()
        }.bind(this)
    }

    override fun fetchLoungeData() {
        val channel = ChannelStore.get().channelState.get()
        val user = UserStore.get().user.get()
        val mainChatId = user?.mainChatId
        // Loading is reported before the channel check, so a missing channel yields Loading
        // followed by Error.
        view.updateLoungeDataState(LoungeBundleState.Loading)

        if (channel != null) {
            Api.getOperationsAndOperators(channel.id).call().bind(this)

            // page and mainChatId may be null; a failure becomes an Error state, and a success
            // state goes straight to the view.
            Api.getLoungeBundle(channel.id, view.page, mainChatId)
                .onError { view.updateLoungeDataState(LoungeBundleState.Error(it)) }
                .call { view.updateLoungeDataState(it) }
                .bind(this, BindAction.FETCH_LOUNGE)

            presenterScope.launch {
                ApiService
                    .documentApi
                    .getWebsiteUrls(channel.id)
            }
        } else {
            // With no channel in the store, this exception is never thrown; it only fills the
            // Error state.
            val throwable = NullPointerException()
            view.updateLoungeDataState(LoungeBundleState.Error(throwable))
        }
    }

    override fun setUserConstrained(constrained: Boolean) {
        userConstraint = constrained
    }
}
