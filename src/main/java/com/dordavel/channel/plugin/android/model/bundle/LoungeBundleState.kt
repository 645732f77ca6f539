/*
 * The three states of loading the lounge: in progress, failed with the thrown error, or idle with
 * the lounge, its unread chats and an optional main chat.
 */
package com.dordavel.channel.plugin.android.model.bundle

import com.dordavel.channel.plugin.android.model.repo.LoungeRepo
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo

internal sealed class LoungeBundleState {
  object Loading : LoungeBundleState()

  class Error(val throwable: Throwable) : LoungeBundleState()

  class Idle(
    val lounge: LoungeRepo,
    val unreadChats: UserChatsRepo,
    val mainChat: UserChatRepo?
  ) : LoungeBundleState() {
    companion object {
      /**
       * Lets Java call newInstance as a static method.
       */
      @JvmStatic
      fun newInstance(lounge: LoungeRepo, unreadChats: UserChatsRepo, mainChat: UserChatRepo?) =
        Idle(lounge, unreadChats, mainChat)
    }
  }
}
