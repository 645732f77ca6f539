/*
 * On create it sets up navigation and loads the language list. The loading box shows loading, then
 * either an error whose retry loads again, or the idle state, whose content callback builds one
 * text row per language. Tapping a row stores the language in SettingsStore, sends its code to the
 * user's "language" field and closes the screen.
 */
package com.dordavel.channel.plugin.android.activity.language_selector

import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.databinding.ChActivityLanguageSelectorBinding
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.rest.Language
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState
import com.dordavel.channel.plugin.android.open.option.Language as PluginLanguage

/**
 * The languages the service offers; the current one is marked, a pick becomes the plug-in's and the user's.
 */
internal class LanguageSelectorActivity : BaseActivity<ChActivityLanguageSelectorBinding>() {

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        initNavigation().apply {
            setTitleKey("ch.language_selector.title")
            addButton(GlobalNavigation.Button.BACK)
        }
        // Retry runs the same fetch, which resets the box to loading first.
        binding.chLoadingBoxLanguageSelector.onErrorRefreshClickListener = { fetchLanguages() }
        fetchLanguages()
        return true
    }

    private fun fetchLanguages() {
        // Set before the call, so a retry replaces the error with the loading state.
        binding.chLoadingBoxLanguageSelector.setState(LoadingState)
        // bind(this) registers the call with this activity's binders, without an action key.
        Api.getAvailableLanguages()
            .onError { binding.chLoadingBoxLanguageSelector.setState(ErrorState(it)) }
            .call { languages ->
                binding.chLoadingBoxLanguageSelector.setState(IdleState(languages)) { showLanguages(it) }
            }
            .bind(this)
    }

    private fun showLanguages(languages: List<Language>) {
        // The stored language is compared by its toString() with each language code, so a row is
        // marked only when the two strings match exactly.
        val current = SettingsStore.get().language.get().toString()
        // 16 dp converted to pixels for this screen's density, e.g. 48 px at density 3.0.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        // Cleared first, so rows from an earlier call are not kept next to the new ones.
        binding.chLayoutLanguageSelectorItems.removeAllViews()
        languages.forEach { language ->
            binding.chLayoutLanguageSelectorItems.addView(ChTextView(this).apply {
                text = language.localizedName
                textSize = 16f
                setPadding(padding, padding, padding, padding)
                setTextColor(ResUtils.getThemedColor(context, R.color.ch_txt_black_darkest))
                // The selected state also decides the check icon at the row's end, which only the
                // current language gets.
                isSelected = language.code == current
                if (isSelected) setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ch_icon_check, 0)
                setOnClickListener { select(language) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun select(language: Language) {
        // A language without a code cannot be stored, so the tap is ignored and the screen stays
        // open.
        val code = language.code ?: return
        // The plug-in setting is written locally before the user field update is sent, and only
        // then does the screen close.
        SettingsStore.get().language.set(PluginLanguage.fromString(code))
        UserAction.updateField("language", code)
        finish()
    }
}
