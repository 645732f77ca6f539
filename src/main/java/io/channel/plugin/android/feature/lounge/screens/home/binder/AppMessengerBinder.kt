/*
 * Builds the list of messenger contacts to show for the channel and hands it to a callback each
 * time the bind block runs. A Binder5 feeds the block the latest channel state, channel
 * operations, app messengers, medium links and language. The block checks the main-chat flag, the
 * channel's settings and the operation state, then merges app messengers with medium links.
 * setHasMainChat stores the flag and reruns the block, and unbind stops the underlying binder.
 */
package io.channel.plugin.android.feature.lounge.screens.home.binder

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model.PhoneContact
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.store.binder.Binder5
import io.channel.plugin.android.store.AppMessengerStore
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.MediumLinkStore
import io.channel.plugin.android.store.SettingsStore

class AppMessengerBinder(
    private val canCall: Boolean,
    private val action: (List<Contact>) -> Unit
) : Binder() {
    /**
     * Read inside the bind block, so changing it has no effect until the block runs again, which
     * setHasMainChat forces.
     */
    private var hasMainChat: Boolean = false
    private val binder = Binder5(
        ChannelStore.get().channelState,
        ChannelOperationStore.get().channelOperations,
        AppMessengerStore.get().appMessengers,
        MediumLinkStore.get().mediumLinks,
        SettingsStore.get().language
    ).bind { channel, channelOperations, appMessengers, mediumLinks, language ->
        val multiOperation = (channelOperations?.values?.size ?: 0) > 1
        val operation = channelOperations?.values?.firstOrNull { it.defaultOperation }
        // Contacts are allowed when there is more than one operation, when the default operation
        // is in operation, or when its away option is "active". For example, a single default
        // operation with inOperation false and awayOption "active" still allows them.
        val canShowContacts = multiOperation || (operation?.inOperation == true) || ("active" == operation?.awayOption)

        val contacts = if (hasMainChat.not() && channel != null && channel.hideAppMessenger != true && canShowContacts) {
            // Drops any app messenger whose name matches a medium link, so the medium link takes
            // its place. The remaining app messengers come first, then the medium links, each
            // titled for the current language.
            val list = appMessengers?.filterNot { app ->
                mediumLinks.any { it.name == app.name }
            }.orEmpty().map { it.setTitle(language) } + mediumLinks.orEmpty().map { it.setTitle(language) }

            buildList<Contact> {
                addAll(list)
                if (canCall) {
                    // The phone contact always goes last and uses an empty number when the channel
                    // has none.
                    val phoneNumber = channel.phoneNumber ?: ""
                    add(PhoneContact(phoneNumber))
                }
            }
        } else {
            emptyList()
        }

        // Runs on every pass, including with an empty list when the gate at the top fails.
        action(contacts)
    }

    fun setHasMainChat(hasMainChat: Boolean) {
        this.hasMainChat = hasMainChat
        // Reruns the bind block so the new hasMainChat flag takes effect without waiting
        // for a store change.
        binder.rerun()
    }

    override fun unbind() {
        binder.unbind()
    }
}
