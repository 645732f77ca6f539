/*
 * The model side ChatsScreenAdapter implements, letting rows be replaced as a whole with a
 * callback afterwards.
 */
package io.channel.plugin.android.feature.lounge.screens.chats.adapter

import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem

internal interface ChatsScreenAdapterContract {

    interface Model {
        /**
         * Shows the rows, then runs onApplied.
         */
        fun setItems(items: List<ChatMessageContentItem>, onApplied: () -> Unit)
    }
}
