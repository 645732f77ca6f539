/*
 * Builds one tab of the lounge navigation bar, showing an icon, a translated label and a badge
 * area that is either an unread dot or an alert count. The top-level factory at the end creates
 * the view and fills the icon and label from a LoungeScreenType. Callers then apply the selection
 * tint with setSelectedIconColor and refresh the badge through showBadge as counts change. The
 * layout binding is inflated by initBinding and attached to this view.
 */
package io.channel.plugin.android.feature.lounge.navigation

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewLoungeNavigationTabItemBinding
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.text.TextSpec

internal class LoungeNavigationTabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewLoungeNavigationTabItemBinding>(context, attrs, defStyleAttr) {

    fun setTabContent(@DrawableRes iconRes: Int, descriptionKey: String) {
        binding.chImageTabItem.setImageResource(iconRes)
        binding.chTextTabItem.setTextSpec(
            TextSpec.Translate(descriptionKey)
        )
    }

    /**
     * The icon tint and the label color share one ColorStateList, so both change together when the
     * selected or pressed state flips.
     */
    fun setSelectedIconColor(selectedIconColor: ColorSpec) {
        // A ColorStateList matches these entries top to bottom and uses the first match. Pressed
        // is listed first, so a pressed tab shows the selected color even while it is unselected.
        val viewStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_selected)
        )

        // Each color lines up by index with the state in viewStates. An unselected tab always gets
        // the fixed dark text color, whatever selectedIconColor is.
        val colorsEachViewStates = intArrayOf(
            getThemedColor(selectedIconColor),
            getThemedColor(ColorSpec.Semantic(R.color.ch_txt_black_dark)), // 선택되지 않은 상태 색상
            getThemedColor(selectedIconColor)
        )

        ColorStateList(viewStates, colorsEachViewStates).let { colorStateList ->
            binding.chImageTabItem.imageTintList = colorStateList
            binding.chTextTabItem.setTextColor(colorStateList)
        }
    }

    /**
     * The alert count takes priority over the dot. With alert=2 and unread=5, the label shows the
     * text for 2 and the dot is hidden. With alert=0 and unread=5, only the dot shows. When both
     * are 0 or below, neither shows.
     */
    fun showBadge(alert: Int, unread: Int) {
        binding.chImageUnread.isVisible = alert <= 0 && unread > 0
        binding.chTextAlert.apply {
            isVisible = alert > 0
            // The text is only updated while the label is visible, so a hidden label keeps
            // whatever text it last had.
            if (alert > 0) {
                text = Utils.getCount(alert, true)
            }
        }
    }

    override fun initBinding(): ChViewLoungeNavigationTabItemBinding {
        return ChViewLoungeNavigationTabItemBinding.inflate(
            LayoutInflater.from(context), this, true
        )
    }
}

/**
 * The factory shares the class name, so call sites read like a constructor that takes a screen
 * type.
 */
internal fun LoungeNavigationTabItemView(
    context: Context,
    screenType: LoungeScreenType
): LoungeNavigationTabItemView {
    return LoungeNavigationTabItemView(context).apply {
        setTabContent(screenType.iconDrawableRes, screenType.descriptionTranslationKey)
    }
}
