/*
 * Exercises the lounge's home, chats and settings tabs against the stub server. Each test boots
 * its own member id, opens the lounge from the intent that showMessenger starts, and finds a tab's
 * screen as the single pager child of its type. Helpers gather shown text, find the first text
 * view with an exact string, and click inside dialogs. The tests cover the version gate and home
 * content, paging and socket updates in chats, and read-all, leave and open on chat rows. They
 * also cover the email consent dialog and reloading after an error.
 */
package io.channel.plugin.android.feature.lounge

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.StubServerRule
import com.dordavel.channel.plugin.android.StubServerRule.waitUntil
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.open.config.BootConfig
import com.google.android.material.tabs.TabLayout
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.feature.lounge.screens.chats.ChatsScreenView
import io.channel.plugin.android.feature.lounge.screens.chats.adapter.ChatsScreenAdapter
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.SettingsScreenView
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoungeTest {

    @get:Rule
    val stubs = StubServerRule()

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Passes no boot callback and waits until the socket store reports READY. Only then does it
     * read the user id, which the !! requires to be set by that point.
     */
    private fun boot(memberId: String): String {
        ChannelIO.boot(BootConfig.create(stubs.server().pluginKey).setMemberId(memberId), null)
        waitUntil { SocketStore.get().socketState.get() == SocketStatus.READY }
        return UserStore.get().user.get()!!.id
    }

    /** Opens the messenger the way a host does and starts the screen it asked for. */
    private fun openLounge(): LoungeActivity {
        ChannelIO.showMessenger(application)
        // The application's shadow recorded the intent that showMessenger started, and this call
        // consumes it. The activity is then built from that same intent.
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(LoungeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoungeActivity::class.java, intent).setup().get()
    }

    /**
     * Pager children can appear after setup, so this waits until a child of type T exists and then
     * requires exactly one.
     */
    private inline fun <reified T : View> LoungeActivity.screen(): T {
        val pager = findViewById<ViewPager>(R.id.ch_viewPagerLounge)!!
        waitUntil { (0 until pager.childCount).any { pager.getChildAt(it) is T } }
        return (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<T>().single()
    }

    private fun LoungeActivity.selectTab(position: Int) {
        findViewById<TabLayout>(R.id.ch_navigationTab)!!.getTabAt(position)!!.select()
    }

    /**
     * Collects the text of every shown TextView under this view, depth-first. Hidden views and
     * their descendants add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first TextView whose text equals the string exactly, searching children in order
     * and depth-first, or null if none matches.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * The !! fails the test if no view in the dialog shows exactly this text.
     */
    private fun Dialog.click(text: String) {
        window!!.decorView.find(text)!!.performClick()
    }

    @Test
    fun theMessengerOpensHomeWithTheChannelNameAndOperatingHours() {
        // With a minimum version of 999.0.0, boot flags the version as unsupported, so
        // showMessenger starts the error screen instead of the lounge.
        stubs.server().setMinimumVersion("999.0.0")
        ChannelIO.boot(BootConfig.create(stubs.server().pluginKey), null)
        waitUntil { GlobalStore.get().isUnsupportedVersion.get() }
        ChannelIO.showMessenger(application)
        assertEquals(UnsupportedVersionActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)

        // Version 0 lifts the gate before booting again as a new member.
        stubs.server().setMinimumVersion("0")
        boot("lounge-home")
        val lounge = openLounge()
        val home = lounge.screen<HomeScreenView>()
        waitUntil { home.binding.chLoadingBoxHome.state is IdleState<*> }
        val channelName = home.binding.chViewHomeChannelName.binding
        assertEquals("Example Shop", channelName.chTextEmptyCoverAreaTypeChannelName.text.toString())
        assertTrue(home.binding.chViewHomeWelcomeChatCard.texts().contains("Hi! Ask us anything."))

        val hoursButton = channelName.chButtonEmptyCoverAreaTypeShowOperationTime.binding.root
        // The hours button becomes enabled asynchronously, so the click waits for it.
        waitUntil { hoursButton.isEnabled }
        hoursButton.performClick()
        val hours = ShadowDialog.getLatestDialog().window!!.decorView.texts()
        // Passing the list as the failure message shows every text the dialog displayed.
        assertTrue(hours.toString(), hours.contains("Asia/Seoul") && hours.any { it.contains("09:00") })

        // the channel's medium links join the messengers card; a tap opens the action the server answers for one
        val messengers = home.binding.chViewHomeIntegratedMessengers
        waitUntil { messengers.texts().contains("Call us") }
        // The label itself may not be clickable, so this climbs from it through its parents to the
        // first view that has a click listener.
        generateSequence(messengers.find("Call us")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The phone action arrives asynchronously. Peeking waits for it without consuming the
        // intent that the next line reads.
        waitUntil { shadowOf(lounge).peekNextStartedActivity() != null }
        assertEquals("tel:+8221234567", shadowOf(lounge).nextStartedActivity.dataString)
    }

    @Test
    fun chatsListsTheServersChatsNewestFirstLoadsTheNextPageAndFollowsTheSocket() {
        val userId = boot("lounge-chats-page")
        // Creates 55 chats in order. Newest first is therefore the reversed list, and its first 50
        // entries form the first page.
        val created = (1..55).map { stubs.server().createUserChat(userId).get("id").asString }
        val lounge = openLounge()
        lounge.selectTab(1)
        val chats = lounge.screen<ChatsScreenView>()
        val list = chats.binding.chRecyclerViewChats
        val adapter = list.adapter as ChatsScreenAdapter
        waitUntil { adapter.itemCount == 50 }
        assertEquals(created.reversed().take(50), adapter.items.map { it.chatId })

        // Scrolling far past the end loads the next page, which adds the remaining 5 chats.
        list.scrollBy(0, 100_000)
        waitUntil { adapter.itemCount == 55 }
        assertEquals(created.reversed(), adapter.items.map { it.chatId })

        // a reply over the socket moves its chat to the top
        stubs.server().postManagerMessage(created.first(), "Still there?")
        waitUntil { adapter.items.first().chatId == created.first() }
        assertEquals("Still there?", adapter.items.first().plainText)
        assertEquals(55, adapter.itemCount)
    }

    @Test
    fun readAllLeaveAndARowOfTheChatsTab() {
        val userId = boot("lounge-chats-actions")
        val first = stubs.server().createUserChat(userId).get("id").asString
        val second = stubs.server().createUserChat(userId).get("id").asString
        stubs.server().postManagerMessage(first, "Your order shipped.")
        stubs.server().postManagerMessage(second, "Anything else?")
        val lounge = openLounge()
        lounge.selectTab(1)
        val chats = lounge.screen<ChatsScreenView>()
        val adapter = chats.binding.chRecyclerViewChats.adapter as ChatsScreenAdapter
        // The badge is the text view inside the chats tab's custom view. With one manager message
        // in each of the two chats, it reads 2.
        val badge = lounge.findViewById<TabLayout>(R.id.ch_navigationTab)!!.getTabAt(1)!!.customView!!
            .findViewById<TextView>(R.id.ch_textAlert)!!
        waitUntil { adapter.itemCount == 2 && badge.isShown }
        assertEquals("2", badge.text.toString())

        // read all
        chats.binding.chButtonChatsReadAll.performClick()
        waitUntil { !badge.isShown }
        // A sum of zero means both sessions were marked read on the server, not only in the badge.
        assertEquals(0, stubs.server().getSession(first).get("unread").asInt + stubs.server().getSession(second).get("unread").asInt)
        assertFalse(chats.binding.chButtonChatsReadAll.isShown)

        // leave the first chat after saying yes
        val list = chats.binding.chRecyclerViewChats
        // The row is found by chat id, since this test does not assert the order of the two chats.
        list.findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it.chatId == first })!!.itemView.performLongClick()
        ShadowDialog.getLatestDialog().click("Yes")
        waitUntil { adapter.items.map { it.chatId } == listOf(second) }
        // After the chat is left, the stub server no longer returns it.
        assertEquals(null, stubs.server().getUserChat(first))

        // a row opens its chat
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the only remaining row starts the chat screen with that chat's id as an extra.
        val intent = shadowOf(lounge).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        assertEquals(second, intent.getStringExtra(ChatActivity.EXTRA_CHAT_ID))
    }

    @Test
    fun settingsUnsubscribesFromEmailOnlyAfterTheConfirmDialog() {
        val userId = boot("lounge-settings")
        val lounge = openLounge()
        lounge.selectTab(2)
        val settings = lounge.screen<SettingsScreenView>()
        // Waits until loading is done and the subscription section is shown before touching the
        // switch.
        waitUntil { settings.binding.chLoadingBoxSettings.state is IdleState<*> && settings.binding.chContainerSubscribeSettings.isShown }
        val email = settings.binding.chSwitchSettingsEmailSubscribe
        assertFalse(email.isChecked)

        // The click only opens the confirm dialog, and the server still holds unsubscribeEmail
        // false. The switch's checked state follows that flag.
        email.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(stubs.server().getUser(userId).get("unsubscribeEmail").asBoolean)

        dialog.click("Yes")
        waitUntil { stubs.server().getUser(userId).get("unsubscribeEmail").asBoolean }
        assertTrue(email.isChecked)

        // the profile header follows the user
        UserAction.updateField("profile", mapOf("email" to "kim@example.com"))
        // A local user update is enough for the profile header to show the new email.
        waitUntil { settings.binding.chViewSettingsHeader.texts().contains("kim@example.com") }
    }

    @Test
    fun aFailingLoungeShowsTheErrorAndReloadRecovers() {
        boot("lounge-error")
        val lounge = "front/channels/{channelId}/lounge"
        // Taking the lounge route down makes the home load fail.
        stubs.server().setRouteDown(lounge, true)
        try {
            val activity = openLounge()
            val home = activity.screen<HomeScreenView>()
            val tabs = activity.findViewById<View>(R.id.ch_navigationTabLounge)!!
            waitUntil { home.binding.chLoadingBoxHome.state is ErrorState }
            // While the home is in its error state, the navigation tabs stay hidden.
            assertFalse(tabs.isShown)

            stubs.server().setRouteDown(lounge, false)
            // The route is back up before the refresh button in the loading box's error view is
            // pressed.
            home.binding.chLoadingBoxHome.binding.chErrorLoadingBoxDefault.binding.chButtonChannelErrorRefresh.performClick()
            waitUntil { home.binding.chLoadingBoxHome.state is IdleState<*> }
            assertTrue(tabs.isShown)
        } finally {
            // Runs even when an assertion above fails, so the route is not left down after the
            // test.
            stubs.server().setRouteDown(lounge, false)
        }
    }
}
