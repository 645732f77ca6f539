/*
 * Pairs the lounge view and presenter interfaces: the presenter fetches lounge data and tracks the
 * user constraint, and pushes results back through the view's state and error methods.
 */
package io.channel.plugin.android.feature.lounge

import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import io.channel.plugin.android.base.contract.BaseActivityContract
import io.channel.plugin.android.base.contract.BasePresenterContract

internal interface LoungeContract {
    interface View: BaseActivityContract {
        val page: String?

        fun showConstraintError(showError: Boolean)

        fun updateLoungeDataState(state: LoungeBundleState)
    }

    interface Presenter: BasePresenterContract {
        fun bindFetchLoungeData()

        fun fetchLoungeData()

        fun setUserConstrained(constrained: Boolean)
    }
}
