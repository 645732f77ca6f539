/*
 * Declares the view and presenter roles for a screen that loads a channel's follow-up profile
 * schemas and saves form values, with load state and per-field errors reported back to the view.
 */
package io.channel.plugin.android.feature.follow_up_contact_settings

import io.channel.plugin.android.base.contract.BaseActivityContract
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.model.api.ProfileSchema
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal interface FollowUpContactSettingsContract {

    interface View : BaseActivityContract {
        fun setLoadState(state: LoadState<List<ProfileSchema>>)
        fun setError(field: String, message: String?)
    }

    interface Presenter : BasePresenterContract {
        fun initializeFollowUpSchemas(channelId: String)
        fun saveContacts(formValues: Map<String, String>)
    }
}
