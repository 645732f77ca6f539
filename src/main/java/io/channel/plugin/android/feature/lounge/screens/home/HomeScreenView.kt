/*
 * Builds the Home tab from two sources: lounge bundle states pushed in by the lounge through
 * setLoungeDataState, and store bindings made in onInitialized for the channel cover and the
 * user's unread counts. Because setLoungeDataState can run before onInitialized, the values both
 * sides need (hasMainChat, unreadItems and userHasUnread) live in fields, and
 * showUnreadNotifications combines the last two. Web pages opened from app widgets ask for files
 * through the delegate, the activity's result comes back in onFileChooserResult, and
 * webViewAttachmentModule links the two.
 */
package io.channel.plugin.android.feature.lounge.screens.home

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.databinding.ChViewHomeScreenBinding
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.selector.UserSelector
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.util.IntentUtils
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.home.binder.AppMessengerBinder
import io.channel.plugin.android.feature.web_view.WebViewAttachmentModule
import io.channel.plugin.android.feature.web_view.WebViewDialog
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.producer.ChatMessageItemsProducer
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

/**
 * The Home tab, drawn from the lounge bundle the lounge fetched: the brand cover, the channel's name with its
 * operating hours, the chats with unread messages, the welcome card with the new chat button, the ways to reach
 * the channel and the app widgets.
 */
internal class HomeScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate
) : TabScreenView<ChViewHomeScreenBinding>(context), HomeScreenContract.View {

    override val presenter: HomeScreenContract.Presenter by lazy { HomeScreenPresenter(this) }

    /**
     * Kept for the view's lifetime because the chooser intent it builds and the result it handles
     * come at different times.
     */
    private val webViewAttachmentModule = WebViewAttachmentModule()
    /**
     * Null until onInitialized; a lounge state arriving earlier skips it and leaves hasMainChat
     * for the binder to pick up.
     */
    private var appMessengerBinder: AppMessengerBinder? = null
    private var hasMainChat = false
    private var unreadItems: List<ChatMessageContentItem> = emptyList()
    /**
     * Set from the user's counts, separately from unreadItems, which comes from the lounge bundle.
     */
    private var userHasUnread = false

    override fun initBinding(): ChViewHomeScreenBinding =
        ChViewHomeScreenBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onInitialized() {
        with(binding) {
            chButtonHomeClose.setOnClickListener { loungeActivityDelegate.onCloseButtonClick() }
            chLoadingBoxHome.onErrorRefreshClickListener = { loungeActivityDelegate.refreshLoungeData() }
            chViewHomeWelcomeChatCard.onNewChatClick = {
                loungeActivityDelegate.startNewChat(Transition.SLIDE_FROM_RIGHT)
            }
            chViewHomeUnreadNotifications.chButtonUnreadNotificationsRootReadAll.setOnClickListener { presenter.readAll() }
            chViewHomeUnreadNotifications.chViewUnreadNotificationsRootContent.onChatClick = {
                loungeActivityDelegate.startChat(ChatContentType.USER_CHAT, it, Transition.SLIDE_FROM_RIGHT)
            }
            chViewHomeAppWidgets.onAppWidgetClick = { channelId, appWidgetId ->
                presenter.triggerAppWidget(channelId, appWidgetId)
            }
        }

        // Devices without telephony get a binder told that calls cannot be made.
        val canCall = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        appMessengerBinder = AppMessengerBinder(canCall) { contacts ->
            binding.chViewHomeIntegratedMessengers.isVisible = contacts.isNotEmpty()
            // Dial intents open the dialer with the number filled in but do not place the call; a
            // null link is passed on as an empty string.
            binding.chViewHomeIntegratedMessengers.setContacts(
                contacts,
                onLinkClickListener = { link -> openUrl(link.orEmpty()) },
                onCallClickListener = { number -> context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) },
                onMessengerClickListener = { name -> presenter.connectMessenger(name) },
                onMediumLinkClickListener = { channelId, appId -> presenter.callMediumLink(channelId, appId) },
            )
        }.also {
            // Applies any main chat flag that a lounge state set before the binder existed.
            it.setHasMainChat(hasMainChat)
            it.bind(this)
        }

        Binder1(ChannelStore.get().channelState).bind { channel ->
            val coverImageUrl = channel?.coverImageUrl
            binding.chImageHomeBrandCover.isVisible = coverImageUrl != null
            if (channel != null && coverImageUrl != null) {
                // A cover color that fails to parse falls back to the channel's main color.
                val coverColor = runCatching { Color.parseColor(channel.coverImageColor) }.getOrDefault(channel.color)
                binding.chImageHomeBrandCover.setBrandCover(coverImageUrl, ColorSpec.Argb(coverColor))
            }
        }.bind(this)

        // Any unread or alert count makes this true: for example unread 0 and alert 2 gives 2 > 0.
        // Null counts count as 0.
        UserSelector.bindUser { user ->
            userHasUnread = (user.unread ?: 0) + (user.alert ?: 0) > 0
            showUnreadNotifications()
        }.bind(this)

        // Without a channel in the store the presenter is not initialized.
        ChannelStore.get().channelState.get()?.let { presenter.init(it.id) }
    }

    /**
     * Shows the lounge bundle as it loads; the lounge calls this with each state, also before the tab is shown.
     */
    fun setLoungeDataState(state: LoungeBundleState) {
        // Loading, Error and Idle map one to one onto the loading box states; only Idle carries
        // the bundle to the block below.
        val loadState = when (state) {
            is LoungeBundleState.Loading -> LoadingState
            is LoungeBundleState.Error -> ErrorState(state.throwable)
            is LoungeBundleState.Idle -> IdleState(state)
        }
        // The block runs only for the idle state and may run before onInitialized, so the binder
        // is reached null-safely and hasMainChat is stored.
        binding.chLoadingBoxHome.setState(loadState) { idle ->
            hasMainChat = idle.mainChat != null
            appMessengerBinder?.setHasMainChat(hasMainChat)
            binding.chViewHomeAppWidgets.setAppWidgetInstallations(idle.lounge.appWidgetInstallations.orEmpty())
            // A new producer for each bundle turns the unread chats, sessions, messages, managers
            // and bots into rows; missing lists count as empty.
            ChatMessageItemsProducer { items ->
                unreadItems = items
                binding.chViewHomeUnreadNotifications.chViewUnreadNotificationsRootContent.setItems(items)
                showUnreadNotifications()
            }.apply {
                initialize()
                handleResponse(
                    idle.unreadChats.userChats.orEmpty(),
                    idle.unreadChats.sessions.orEmpty(),
                    idle.unreadChats.messages.orEmpty(),
                    idle.unreadChats.managers.orEmpty(),
                    idle.unreadChats.bots.orEmpty(),
                )
            }
        }
        // Runs for every state, so the tab bar hides while the Home bundle loads or fails.
        loungeActivityDelegate.setNavigationTabVisibility(loadState)
    }

    /**
     * Hands the files a web page's file chooser returned to that page.
     */
    fun onFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        webViewAttachmentModule.handleResult(requestCode, resultCode, data)
    }

    private fun showUnreadNotifications() {
        // Both are needed: counts above zero and at least one row; either alone keeps the section
        // hidden.
        binding.chViewHomeUnreadNotifications.root.isVisible = userHasUnread && unreadItems.isNotEmpty()
    }

    override fun onReadingChange(isReading: Boolean) {
        binding.chViewHomeUnreadNotifications.chProgressUnreadNotificationsReadChats.isVisible = isReading
        // The progress indicator and the read all button swap places while reading.
        binding.chViewHomeUnreadNotifications.chButtonUnreadNotificationsRootReadAll.isVisible = !isReading
    }

    override fun openUrl(url: String) {
        IntentUtils.setUrl(context, url).startActivity()
    }

    override fun openWebView(url: String) {
        // A file request from the page goes to the delegate with a chooser intent built by the
        // module, whose result later returns through onFileChooserResult.
        WebViewDialog(context, url) { filePathCallback, acceptTypes ->
            loungeActivityDelegate.showFileChooser(
                webViewAttachmentModule.getIntentChooser(filePathCallback, acceptTypes)
            )
        }.show()
    }
}
