/*
 * Loading placeholder for the settings screen that inflates its layout into itself and, once
 * attached to a window, sets up the global navigation bar with a title key and an exit button.
 * Clicks on that bar reach whoever registers a listener, which is passed straight to the bar.
 */
package io.channel.plugin.android.feature.lounge.screens.settings.view.loader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.base.navigation.OnGlobalNavigationButtonClickListener
import com.dordavel.channel.plugin.android.databinding.ChViewSettingsScreenLoadingBinding

import io.channel.plugin.android.base.view.BaseView

internal class SettingsScreenLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewSettingsScreenLoadingBinding>(context, attrs, defStyleAttr) {

    /**
     * Passing this with attachToParent true adds the inflated layout as a child of this view.
     */
    override fun initBinding(): ChViewSettingsScreenLoadingBinding =
        ChViewSettingsScreenLoadingBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

    /**
     * Runs on every attach, not once at construction, so the bar is set up each time the view
     * enters a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        with(binding.chGnbSettingsScreenLoading) {
            setTitleKey("ch.tab_title.setting")
            addButton(GlobalNavigation.Button.EXIT)
        }
    }

    fun setOnGlobalNavigationButtonClickListener(listener: OnGlobalNavigationButtonClickListener) {
        binding.chGnbSettingsScreenLoading.setButtonClickListener(listener)
    }
}
