/*
 * Wraps a chat message as a popup entry that newInstance builds from a Message and an optional
 * UserChat. It copies the author's avatar and name, the marketing data and the alert level into
 * one MessageContentItem and decides whether an alarm should ring. getPriority then ranks entries
 * by that item alone.
 */
package io.channel.plugin.android.model.etc

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.selector.ProfileSelector

internal data class PopupMessage(
    val item: MessageContentItem,
    val shouldRingAlarm: Boolean,
) {

    fun isFullScreenPopup(): Boolean {
        // A message without marketing data counts as not full screen.
        return item.marketing?.isFullScreen ?: false
    }

    fun getPriority(): Int {
        // Alert level is checked first, so an alert that is also a full-screen popup still gets 3.
        return if (item.alertLevel == AlertLevel.Alert) PRIORITY_ALERT
        else if (isFullScreenPopup()) PRIORITY_UNREAD_FULL_SCREEN
        else PRIORITY_UNREAD_BUBBLE
    }

    companion object {

        private const val PRIORITY_ALERT = 3
        private const val PRIORITY_UNREAD_FULL_SCREEN = 2
        private const val PRIORITY_UNREAD_BUBBLE = 1

        @JvmStatic
        fun newInstance(message: Message, userChat: UserChat?): PopupMessage {
            val profile = ProfileSelector.getMessageAuthorProfile(message)
            val item = MessageContentItem(
                avatarUrl = profile?.avatarUrl,
                name = profile?.name,
                marketing = message.marketing,
                alertLevel = message.alertLevel,
                message = message
            )

            // Rings only for non-marketing messages in a chat with no handling type, and a null
            // userChat counts as having none.
            val shouldRingAlarm = userChat?.handlingType == null &&
                message.marketing == null

            return PopupMessage(
                item = item,
                shouldRingAlarm = shouldRingAlarm,
            )
        }
    }
}
