/*
 * Declares the chats list screen's contract: a presenter that loads, pages, marks read and leaves
 * chats, and the view that it updates.
 */
package io.channel.plugin.android.feature.lounge.screens.chats

import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal class ChatsScreenContract {

  interface Presenter : BasePresenterContract {

    fun init()

    fun fetchChats()

    fun fetchNextChats()

    fun readAll()

    fun leaveChat(chatId: String)

  }

  interface View {

    /**
     * Read before new items are applied, so the list can return to the top afterward.
     */
    fun isScrollOnTop(): Boolean

    fun setLoadState(loadState: LoadState<Boolean>)

    fun onUnreadChange(unread: Int)

    fun onReadingChange(isReading: Boolean)

    fun setNewChatButtonVisibility(visible: Boolean)

    fun scrollToTop()
  }
}
