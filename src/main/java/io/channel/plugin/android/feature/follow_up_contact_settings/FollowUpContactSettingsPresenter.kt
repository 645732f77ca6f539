/*
 * Drives the follow-up contact form. initializeFollowUpSchemas fetches a channel's schemas, caches
 * them and pushes load states to the view. saveContacts then uses that cache to filter form keys,
 * update the user and report the returned profile values. If it runs before a successful fetch,
 * every key is filtered out.
 */
package io.channel.plugin.android.feature.follow_up_contact_settings

import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.util.RequestUtils
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.extension.onError
import io.channel.plugin.android.extension.replaceAll
import io.channel.plugin.android.model.api.ProfileSchema
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

internal class FollowUpContactSettingsPresenter(
    private val view: FollowUpContactSettingsContract.View
) : BasePresenter(), FollowUpContactSettingsContract.Presenter {

    /**
     * Schemas from the latest successful fetch. Their keys decide which form values are sent and
     * which profile values are reported.
     */
    private val profileSchemas = arrayListOf<ProfileSchema>()

    override fun initializeFollowUpSchemas(channelId: String) {
        view.setLoadState(LoadingState)

        Api.getApi()
            .getFollowUpSchemas(channelId)
            .onError { error ->
                view.setLoadState(ErrorState(error))
            }
            .call { followUpSchemas ->
                val schemas = followUpSchemas.profileSchemas ?: emptyList()
                profileSchemas.replaceAll(schemas)
                // A missing schema list becomes empty, so the view shows an idle empty form rather
                // than an error.
                view.setLoadState(IdleState(followUpSchemas.profileSchemas ?: emptyList()))
            }
            .bind(this, BindAction.FETCH_FOLLOW_UP_SCHEMAS)
    }

    override fun saveContacts(formValues: Map<String, String>) {

        view.showProgress()

        // unknown field filtering
        val filtered = formValues.filterKeys { key -> profileSchemas.any { it.key == key } }

        // With schema keys a and b, form values {a, c} send only a, nested under "profile".
        Api.getApi()
            .updateUser(
                RequestUtils.form(mapOf("profile" to filtered)).create()
            )
            .onError { error ->
                error.response?.errors?.forEach { err ->
                    err.field?.let { field ->
                        view.setError(field, err.message)
                    }
                }
            }
            .onComplete {
                view.hideProgress()
            }
            .call { res ->
                val codes = profileSchemas.mapNotNull { it.key }
                // Each non-null schema key maps to its returned profile value as a string, or null
                // if absent. With no listener nothing is reported, but the screen still finishes.
                ChannelIO.getListener()?.onFollowUpChanged(
                    codes.associateWith { res.user.profile?.get(it)?.toString() }
                )
                view.finish()
            }.bind(this, BindAction.SAVE_CONTACTS)
    }
}
