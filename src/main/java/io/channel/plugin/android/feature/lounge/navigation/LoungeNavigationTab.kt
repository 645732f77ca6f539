/*
 * Bottom tab bar for the lounge: a TabLayout whose tabs hold LoungeNavigationTabItemView custom
 * views keyed by LoungeScreenType, over a background that blurs the activity's content view.
 * setTabItems adds tabs in list order, so tab positions match indices in that list. setPage and
 * the position listener work with those positions, while badge and icon color calls look up views
 * by screen type. On attach, the background height and the tab bottom padding grow by the system
 * bar inset.
 */
package io.channel.plugin.android.feature.lounge.navigation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import com.google.android.material.tabs.TabLayout
import com.dordavel.channel.plugin.android.databinding.ChViewLoungeNavigationTabBinding
import io.channel.libs.blurview.RenderScriptBlur
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.model.color.ColorSpec

internal class LoungeNavigationTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewLoungeNavigationTabBinding>(context, attrs, defStyleAttr) {

    /**
     * Filled by setTabItems; showBadge does nothing for a screen type that has no entry.
     */
    private val tabItemViews = mutableMapOf<LoungeScreenType, LoungeNavigationTabItemView>()

    /**
     * Inset currently included in the height and padding; e.g. after an attach with inset 48, a
     * later attach with inset 24 shrinks both by 24.
     */
    private var appliedBottomInset = 0

    init {
        binding.chViewNavigationBackground.apply {
            // The context must be an Activity, or this cast throws ClassCastException; the blur
            // samples what lies under android.R.id.content.
            val contentView = (context as Activity).findViewById<ViewGroup>(android.R.id.content)
            setupWith(contentView)
                .setBlurAlgorithm(RenderScriptBlur(context))
                .setBlurRadius(8f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true)
        }
    }

    override fun initBinding(): ChViewLoungeNavigationTabBinding =
        ChViewLoungeNavigationTabBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // If insets are not yet available, nothing is applied and appliedBottomInset stays
        // unchanged.
        val windowInsets = ViewCompat.getRootWindowInsets(this) ?: return
        val systemInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        binding.chViewNavigationBackground.apply {
            // Adds the system bar inset less the one an earlier attach added, so attaching again
            // does not grow the height and padding.
            updateLayoutParams {
                height += systemInset.bottom - appliedBottomInset
            }
        }

        binding.chNavigationTab.setPadding(
            binding.chNavigationTab.paddingLeft,
            binding.chNavigationTab.paddingTop,
            binding.chNavigationTab.paddingRight,
            binding.chNavigationTab.paddingBottom + systemInset.bottom - appliedBottomInset
        )
        appliedBottomInset = systemInset.bottom
    }

    fun setTabItems(screenTypes: List<LoungeScreenType>) {
        tabItemViews.clear()

        val views = screenTypes.map { screenType ->
            LoungeNavigationTabItemView(context, screenType).apply {
                tabItemViews[screenType] = this
            }
        }

        val tabs = views.map {
            createTabItem(it)
        }

        tabs.forEach {
            binding.chNavigationTab.addTab(it)
        }
    }

    /**
     * An out-of-range page selects nothing, because getTabAt returns null.
     */
    fun setPage(page: Int) {
        binding.chNavigationTab.getTabAt(page)?.select()
    }

    private fun createTabItem(customView: View): TabLayout.Tab {
        return binding.chNavigationTab.newTab().apply {
            setCustomView(customView)
        }
    }

    fun setSelectedTabIconColor(selectedIconColor: ColorSpec) {
        tabItemViews.forEach { (_, view) ->
            view.setSelectedIconColor(selectedIconColor)
        }
    }

    /**
     * Each call adds another listener rather than replacing one; reselecting the current tab does
     * not invoke it.
     */
    fun setOnTabPositionSelectedListener(onPositionSelect: (position: Int) -> Unit) {
        binding.chNavigationTab.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    onPositionSelect(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    fun showBadge(alert: Int, unread: Int, screenType: LoungeScreenType) {
        tabItemViews[screenType]?.showBadge(alert, unread)
    }
}
