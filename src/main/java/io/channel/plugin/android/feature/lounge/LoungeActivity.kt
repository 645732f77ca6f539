/*
 * Hosts three tab screens in a ViewPager and drives their lifecycle by hand. Each screen is
 * recorded in screens when the pager adapter creates it, and screenAt finds it again by type.
 * currentPosition decides which screen the activity's own resume and pause reach. Lounge data from
 * the presenter is held in loungeDataState and forwarded to the Home screen, which also receives
 * file chooser results, and the screens reach back through the LoungeActivityDelegate methods.
 */
package io.channel.plugin.android.feature.lounge

import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityLoungeBinding
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.selector.UserSelector
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.feature.lounge.pager.LoungeScreenPagerAdapter
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.chats.ChatsScreenView
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.SettingsScreenView
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.store.PageStore
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadState

/**
 * The messenger's main screen: the Home, Chats and Settings tabs in a pager that keeps all three alive, and the
 * bottom tab bar with the unread badge on Chats. A tab's screen is set up the first time it is shown, and is
 * resumed and paused as the pager moves.
 */
internal class LoungeActivity : BaseActivity<ChPluginActivityLoungeBinding>(), LoungeContract.View,
    LoungeActivityDelegate {

    /**
     * Pager positions equal enum ordinals because this list is the enum's values in order;
     * switchTab and screenAt rely on that.
     */
    private val screenTypes = LoungeScreenType.values().toList()
    /**
     * Filled as the pager adapter creates each screen and empty until then, so lookups may return
     * null.
     */
    private val screens = mutableListOf<TabScreenView<*>>()
    private lateinit var presenter: LoungeContract.Presenter
    /**
     * The last state from the presenter, kept so a Home screen created later starts from it.
     */
    private var loungeDataState: LoungeBundleState = LoungeBundleState.Loading
    private var currentPosition = 0

    override val page: String?
        get() = PageStore.get().page.get()

    override fun getPresenter(): BasePresenterContract = presenter

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        presenter = LoungePresenter(this)
        with(binding) {
            // With three types this is 2, so no page is dropped when the pager moves.
            chViewPagerLounge.offscreenPageLimit = screenTypes.size - 1
            chViewPagerLounge.adapter = LoungeScreenPagerAdapter(screenTypes, this@LoungeActivity) { screen ->
                screens.add(screen)
                (screen as? HomeScreenView)?.setLoungeDataState(loungeDataState)
                // The page selected listener is not called for the page shown first, so the screen
                // at the current position is initialized and resumed here as soon as it exists.
                if (screen === screenAt(currentPosition)) {
                    screen.initialize()
                    screen.resume()
                }
            }
            chViewPagerLounge.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // The outgoing screen is paused before currentPosition moves, since screenAt
                    // reads the position; swapping the two steps would pause the new screen
                    // instead.
                    screenAt(currentPosition)?.pause()
                    currentPosition = position
                    chNavigationTabLounge.setPage(position)
                    screenAt(position)?.apply {
                        initialize()
                        resume()
                    }
                }
            })
            chNavigationTabLounge.setTabItems(screenTypes)
            // A tab tap only moves the pager; the page change listener then updates the tab bar
            // and the screens.
            chNavigationTabLounge.setOnTabPositionSelectedListener { chViewPagerLounge.currentItem = it }
        }
        ColorSelector.bindChannelTabColor(this) { binding.chNavigationTabLounge.setSelectedTabIconColor(it) }.bind(this)
        // The Chats badge is fed from alert and unread, each taken as 0 when null.
        UserSelector.bindUser { user ->
            binding.chNavigationTabLounge.showBadge(user.alert ?: 0, user.unread ?: 0, LoungeScreenType.Chats)
        }.bind(this)

        presenter.bindFetchLoungeData()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Only the visible screen follows the activity's resume and pause.
        screenAt(currentPosition)?.resume()
    }

    override fun onPause() {
        super.onPause()
        screenAt(currentPosition)?.pause()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Home screen whatever its request code; no result reaches it
        // before that screen exists.
        super.onActivityResult(requestCode, resultCode, data)
        (screens.firstOrNull(IsHomeScreenView) as? HomeScreenView)?.onFileChooserResult(requestCode, resultCode, data)
    }

    private fun screenAt(position: Int): TabScreenView<*>? =
        when (LoungeScreenType.fromPosition(position)) {
            LoungeScreenType.Home -> screens.firstOrNull(IsHomeScreenView)
            LoungeScreenType.Chats -> screens.firstOrNull { it is ChatsScreenView }
            LoungeScreenType.Settings -> screens.firstOrNull { it is SettingsScreenView }
        }

    // LoungeContract.View

    override fun showConstraintError(showError: Boolean) {
        // Nothing in the plug-in reports a constrained user yet.
    }

    /**
     * Stored before forwarding so the Home screen gets the state even if it is created afterwards.
     */
    override fun updateLoungeDataState(state: LoungeBundleState) {
        loungeDataState = state
        (screens.firstOrNull(IsHomeScreenView) as? HomeScreenView)?.setLoungeDataState(state)
    }

    // LoungeActivityDelegate

    override fun onCloseButtonClick() {
        finish(Transition.SLIDE_FROM_BOTTOM)
    }

    override fun startNewChat(transition: Transition) {
        ChatActivity.open(this, null, transition)
    }

    override fun startChat(contentType: ChatContentType, chatId: String, transition: Transition) {
        // Only USER_CHAT passes its id; any other content type opens the chat screen with null, as
        // a new chat does.
        ChatActivity.open(this, chatId.takeIf { contentType == ChatContentType.USER_CHAT }, transition)
    }

    override fun switchTab(type: LoungeScreenType) {
        binding.chViewPagerLounge.currentItem = type.ordinal
    }

    override fun setNavigationTabVisibility(loadState: LoadState<*>) {
        // The tab bar shows only in the idle state and is hidden during loading and on error.
        binding.chNavigationTabLounge.isVisible = loadState is IdleState
    }

    @Suppress("DEPRECATION")
    override fun showFileChooser(intent: Intent) {
        startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE)
    }

    override fun refreshLoungeData() {
        presenter.fetchLoungeData()
    }

    companion object {
        // The request code WebViewAttachmentModule answers.
        const val FILE_CHOOSER_REQUEST_CODE = 4000
    }
}
