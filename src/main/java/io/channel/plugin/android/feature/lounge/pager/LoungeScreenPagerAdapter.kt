/*
 * Supplies a ViewPager with one screen view per entry in screenTypes, in list order. Each page is
 * built on demand in instantiateItem, added to the container and passed to onScreenInstantiated so
 * the owner can set it up. The view itself serves as the page key object, and destroyItem detaches
 * it again.
 */
package io.channel.plugin.android.feature.lounge.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.chats.ChatsScreenView
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.SettingsScreenView

internal class LoungeScreenPagerAdapter(
    private val screenTypes: List<LoungeScreenType>,
    private val loungeActivityDelegate: LoungeActivityDelegate,
    private val onScreenInstantiated: (TabScreenView<*>) -> Unit,
): PagerAdapter() {

    override fun getCount(): Int {
        return screenTypes.size
    }

    /**
     * The key returned by instantiateItem is the view itself, so reference equality identifies the
     * page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val screenType = screenTypes[position]
        // The `when` is exhaustive over the enum, so a new LoungeScreenType needs a matching
        // branch here. Every screen receives the same shared delegate.
        val instantiatedScreen = when (screenType) {
            LoungeScreenType.Home ->
                HomeScreenView(container.context, loungeActivityDelegate)
            LoungeScreenType.Chats ->
                ChatsScreenView(container.context, loungeActivityDelegate)
            LoungeScreenType.Settings ->
                SettingsScreenView(container.context, loungeActivityDelegate)
        }
        // ViewPager expects instantiateItem to add the page to the container itself. Without this
        // line, the page would never appear.
        container.addView(instantiatedScreen)

        // The callback runs after the view is attached, so the owner receives a screen that is
        // already in the hierarchy.
        onScreenInstantiated(instantiatedScreen)
        return instantiatedScreen
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Keys that are not views are ignored rather than removed.
        if (`object` !is View) {
            return
        }
        container.removeView(`object`)
    }
}
