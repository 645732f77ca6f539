/*
 * Converts store state into view states for the lounge settings screen. bindSettingsHeaderState
 * combines the channel, user and language streams into a header state. bindUserSettings maps the
 * user stream into the settings list state. Each function returns the Binder made by bind and
 * passes each result to the given action. The action is skipped whenever a required store value is
 * null.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.Language
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder3
import com.dordavel.rx.functions.Action1

import io.channel.plugin.android.feature.lounge.screens.settings.SettingsScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.view.SettingsHeaderView
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore

internal object SettingsScreenSelector {
    fun bindSettingsHeaderState(
        action: Action1<SettingsHeaderView.State>
    ): Binder {
        // The third stream is the language, and its value is discarded in the callback, so it can
        // only cause the header to be recomputed.
        return Binder3(
            ChannelStore.get().channelState,
            UserStore.get().user,
            SettingsStore.get().language
        ).bind { channel: Channel?, user: User?, _ ->
            if (channel != null && user != null) {
                // Nothing is emitted until both channel and user are non-null, so the view keeps
                // whatever state it had before.
                action.call(
                    if (channel.isFollowUpActive) {
                        // A contact field is flagged only when the channel collects it and the
                        // user is not yet qualified; for example, followUpTexting true and
                        // isMobileNumberQualified false gives showPhone true.
                        val showPhone =
                            channel.followUpTexting && !user.isMobileNumberQualified
                        val showEmail =
                            channel.followUpEmail && !user.isEmailQualified

                        val showName =
                            channel.followUpAskName
                        val name: String? = user.getProfileValue("name")?.toString()
                        // Phone and email are read from the profile only when the channel collects
                        // them, otherwise they are passed as null.
                        val phone: String? = if (channel.followUpTexting)
                            user.getProfileValue("mobileNumber")?.toString()
                        else null
                        val email: String? = if (channel.followUpEmail)
                            user.getProfileValue("email")?.toString()
                        else null

                        // The fifth argument is true if any of name, phone or email should be
                        // shown, and showName is also passed on its own.
                        SettingsHeaderView.State.User(
                            name,
                            user,
                            phone,
                            email,
                            showPhone || showEmail || showName,
                            showName
                        )
                    }
                    else {
                        // When follow-up is inactive the header shows the channel's name and
                        // homepage URL instead of the user.
                        SettingsHeaderView.State.Channel(
                            channel.name,
                            channel,
                            channel.homepageUrl
                        )
                    }
                )
            }
        }
    }

    fun bindUserSettings(
        languages: List<Language>,
        action: Action1<SettingsScreenView.State>
    ): Binder {
        return Binder1(
            UserStore.get().user
        ).bind {
            if (it != null) {
                action.call(
                    SettingsScreenView.State(
                        languages.firstOrNull { language -> language.code == it.language }?.localizedName,
                        it.unsubscribeTexting,
                        it.unsubscribeEmail
                    )
                )
            }
        }
    }
}
