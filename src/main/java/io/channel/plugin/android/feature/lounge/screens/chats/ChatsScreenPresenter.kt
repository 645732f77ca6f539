/*
 * Drives the chats list by feeding API pages, socket events and store changes into a
 * ChatMessageItemsProducer, whose merged item list reaches the adapter and view through
 * handleItems. init must run first, since it initializes the producer and registers the bindings
 * that start fetches once the socket is ready. The cursor in next pages the list: fetchChats
 * clears it and resets the producer, and fetchNextChats continues from it. Async calls are bound
 * under BindAction keys, and fetchNextChats and readAll check those keys with isRunning so the
 * same request is not sent twice at once.
 */
package io.channel.plugin.android.feature.lounge.screens.chats

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder2

import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.feature.lounge.screens.chats.adapter.ChatsScreenAdapterContract
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.response.ChatSessionBus
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.producer.ChatMessageItemsProducer
import io.channel.plugin.android.selector.ChannelOperationSelectorKt.bindChatsScreenNewChat
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

internal class ChatsScreenPresenter(
  private val view: ChatsScreenContract.View,
  private val adapter: ChatsScreenAdapterContract.Model
) : BasePresenter(), ChatsScreenContract.Presenter {

  /**
   * Every producer output, whether it comes from a response or an event, reaches the screen only
   * through this callback.
   */
  private val producer = ChatMessageItemsProducer { newItems ->
    handleItems(newItems)
  }

  /**
   * Paging cursor from the last response; while it is null, fetchNextChats sends nothing.
   */
  private var next: String? = null

  override fun init() {
    // Stays in the loading state until handleItems receives the first item list and switches to
    // IdleState.
    view.setLoadState(LoadingState)

    producer.initialize()

    Binder1(UserStore.get().user)
      .bind {
        // A missing user counts as zero unread.
        view.onUnreadChange(it?.unread.orElse(0))
      }.bind(this, BindAction.BIND_USER)

    Binder1(BotStore.get().defaultBotId)
      .bind {
        producer.handleDefaultBotId(it)
      }.bind(this, BindAction.BIND_BOT)

    // Refetch the chat list whenever the socket becomes ready or the language changes
    Binder2(
      SocketStore.get().socketState,
      SettingsStore.get().language
    ).bind {
      socketState, _ ->
      if (socketState == SocketStatus.READY) {
        fetchChats()
      }
    }.bind(this, BindAction.BIND_SOCKET_STATE)

    RxBus.bind({
      when (it) {
        is UserChatSocketData -> {
          producer.handleUserChatSocketData(it.userChat, it.message, it.manager, it.bot)
        }

        is ChatSessionBus -> {
          // A removed session is sent to the producer as null under its chat id, not as the old
          // session.
          if (it.removed) {
            producer.handleSession(it.session.chatId, null)
          } else {
            producer.handleSession(it.session.chatId, it.session)
          }
        }

        is Message -> producer.handleMessage(it)
        is Manager -> producer.handleManager(it)
        is Bot -> producer.handleBot(it)
        is Channel -> producer.handleChannel(it)
      }
    }, this, BindAction.BIND_SOCKET)

    bindChatsScreenNewChat {
      view.setNewChatButtonVisibility(it)
    }.bind(this)
  }

  override fun fetchChats() {
    view.setLoadState(LoadingState)
    // Clearing the cursor and the producer before the first page keeps a refetch from mixing with
    // earlier pages.
    next = null
    producer.reset()
    // First page: newest first, no cursor, 50 chats.
    Api.getUserChats("DESC", null, 50)
      .onError {
        view.setLoadState(ErrorState(it))
      }
      .call { response ->
        handleResponse(response)
      }.bind(this, BindAction.FETCH_USER_CHATS)
  }

  override fun fetchNextChats() {
    // Skipped while any chat fetch runs, including the first page, because both use
    // FETCH_USER_CHATS, and also once next is null.
    if (!isRunning(BindAction.FETCH_USER_CHATS) && next != null) {
      Api.getUserChats("DESC", next, 50)
        .onError {
          view.setLoadState(ErrorState(it))
        }
        .call { response ->
          handleResponse(response)
        }.bind(this, BindAction.FETCH_USER_CHATS)
    }
  }

  private fun handleResponse(response: UserChatsRepo) {
    // Stored first, so the next page request uses this response's cursor.
    next = response.next

    // Missing lists become empty, so the producer always receives five non-null lists.
    val userChats = response.userChats ?: emptyList()
    val sessions = response.sessions ?: emptyList()
    val messages = response.messages ?: emptyList()
    val managers = response.managers ?: emptyList()
    val bots = response.bots ?: emptyList()

    producer.handleResponse(userChats, sessions, messages, managers, bots)
  }

  private fun handleItems(items: List<ChatMessageContentItem>) {
    // Captured before setItems, so the check reflects the list position from before the change.
    val isScrollOnTop = view.isScrollOnTop()
    adapter.setItems(items) {
      // Runs after the adapter has applied the items; the flag tells the view whether the list is
      // empty.
      view.setLoadState(IdleState(items.isEmpty()))
      if (isScrollOnTop) {
        view.scrollToTop()
      }
    }
  }

  override fun readAll() {
    // Ignored while a read-all request is running; the reading flag is cleared in onComplete.
    if (!isRunning(BindAction.READ_CHATS)) {
      view.onReadingChange(true)
      Api.readAll()
        .onComplete {
          view.onReadingChange(false)
        }
        .call()
        .bind(this, BindAction.READ_CHATS)
    }
  }

  override fun leaveChat(chatId: String) {
    Api.leaveUserChat(chatId)
      .callWithoutResult {
        // The local removal happens in the callback, only after the leave call returns, not before
        // the request is sent.
        producer.handleUserChatDelete(chatId)
      }.bind(this)
  }

}
