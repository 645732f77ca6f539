/*
 * Wires the Chats tab's views to ChatsScreenPresenter and hands it the list adapter, so the
 * presenter fills the rows itself. Setup waits until onInitialized, which ends by calling
 * presenter.init. After that the presenter drives the view through the contract methods for load
 * state, unread count, read-all progress, the new chat button and scrolling.
 */
package io.channel.plugin.android.feature.lounge.screens.chats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.databinding.ChViewChatsScreenBinding
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.chats.adapter.ChatsScreenAdapter
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.loadingbox.model.LoadState

/**
 * The Chats tab: the user's chats newest first, 50 more each time the list is scrolled to its end, read all,
 * leave a chat (long press), and a new chat button.
 */
internal class ChatsScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate
) : TabScreenView<ChViewChatsScreenBinding>(context), ChatsScreenContract.View {

    /**
     * Row taps open the chat sliding in from the right; long presses ask before leaving.
     */
    private val adapter = ChatsScreenAdapter(
        onChatClick = {
            loungeActivityDelegate.startChat(ChatContentType.USER_CHAT, it.chatId, Transition.SLIDE_FROM_RIGHT)
        },
        onChatLongClick = { showLeaveChatDialog(it.chatId) }
    )

    /**
     * Lazy, so the presenter is built with this view and the adapter the first time it is used.
     */
    override val presenter: ChatsScreenContract.Presenter by lazy {
        ChatsScreenPresenter(this, adapter)
    }

    override fun initBinding(): ChViewChatsScreenBinding =
        ChViewChatsScreenBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onInitialized() = with(binding) {
        chGnbChats.apply {
            setTitleKey("ch.tab_title.user_chats")
            addButton(GlobalNavigation.Button.EXIT)
            setButtonClickListener(loungeActivityDelegate)
        }
        chRecyclerViewChats.layoutManager = LinearLayoutManager(context)
        chRecyclerViewChats.adapter = adapter
        chRecyclerViewChats.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom of the list, so every scroll
                // callback that lands there asks the presenter for the next chats.
                if (!recyclerView.canScrollVertically(1)) {
                    presenter.fetchNextChats()
                }
            }
        })
        // A retry from the error state calls fetchChats, not fetchNextChats.
        chLoadingBoxChats.onErrorRefreshClickListener = { presenter.fetchChats() }
        chButtonChatsReadAll.setOnClickListener { presenter.readAll() }
        chButtonChatsNewChat.setOnClickListener { loungeActivityDelegate.startNewChat(Transition.SLIDE_FROM_RIGHT) }

        // Called last, after the list and buttons are wired, so whatever the presenter sets first
        // has views to land on.
        presenter.init()
    }

    /**
     * True when the list cannot scroll up, meaning it sits at its top.
     */
    override fun isScrollOnTop(): Boolean = !binding.chRecyclerViewChats.canScrollVertically(-1)

    override fun setLoadState(loadState: LoadState<Boolean>) {
        // The idle payload tells whether the list is empty; true shows the empty text.
        binding.chLoadingBoxChats.setState(loadState) { isEmpty ->
            binding.chTextChatsEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    override fun onUnreadChange(unread: Int) {
        // Read all is offered only while the unread count is positive.
        binding.chButtonChatsReadAll.visibility = if (unread > 0) View.VISIBLE else View.GONE
    }

    override fun onReadingChange(isReading: Boolean) {
        binding.chProgressChatsReadAll.visibility = if (isReading) View.VISIBLE else View.GONE
        // Disabled while reading so a second tap cannot start another read.
        binding.chButtonChatsReadAll.isEnabled = !isReading
    }

    override fun setNewChatButtonVisibility(visible: Boolean) {
        binding.chButtonChatsNewChat.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun scrollToTop() {
        binding.chRecyclerViewChats.scrollToPosition(0)
    }

    private fun showLeaveChatDialog(chatId: String) {
        // No closes the dialog with no action; only Yes calls leaveChat with the long-pressed
        // chat's id.
        ChannelDialog(context)
            .setTitle(ResUtils.getString(context, "ch.user_chats.leave"))
            .setDescription(ResUtils.getString(context, "ch.user_chats.leave.description"))
            .addButton(
                ResUtils.getString(context, "ch.common.no"),
                ColorSpec.Semantic(R.color.ch_bg_black_lighter),
                ColorSpec.Semantic(R.color.ch_txt_black_darkest)
            ) {}
            .addButton(
                ResUtils.getString(context, "ch.common.yes"),
                ColorSpec.Semantic(R.color.ch_bgtxt_red_normal),
                ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_normal)
            ) { presenter.leaveChat(chatId) }
            .show()
    }
}
