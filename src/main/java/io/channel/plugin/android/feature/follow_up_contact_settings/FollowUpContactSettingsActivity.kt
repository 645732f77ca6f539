/*
 * Builds a form with one labelled input and a hidden error line for each profile schema fetched
 * through the presenter for the current channel, and sends the filled values back through it. The
 * inputs and errors maps, both keyed by schema key, tie the form rows to saving and to the
 * presenter's setError calls, so they are rebuilt together whenever schemas are shown.
 */
package io.channel.plugin.android.feature.follow_up_contact_settings

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.databinding.ChActivityFollowUpContactSettingsBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.model.api.ProfileSchema
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.form.ChTextField
import io.channel.plugin.android.view.form.ChTextFieldKind
import io.channel.plugin.android.view.form.custom.ChMobileNumberInput
import io.channel.plugin.android.view.loadingbox.model.LoadState

/**
 * The user's follow-up contacts: one input per profile schema of the channel, prefilled from the profile.
 */
internal class FollowUpContactSettingsActivity :
    BaseActivity<ChActivityFollowUpContactSettingsBinding>(), FollowUpContactSettingsContract.View {

    private val followUpPresenter by lazy { FollowUpContactSettingsPresenter(this) }
    /**
     * Insertion-ordered, so the map sent on save lists fields in schema order.
     */
    private val inputs = linkedMapOf<String, ChTextFieldKind>()
    private val errors = hashMapOf<String, ChTextView>()

    override fun getPresenter() = followUpPresenter

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        // With no channel in the store it returns false before setting up navigation, buttons or
        // loading.
        val channelId = ChannelStore.get().channelState.get()?.id ?: return false
        initNavigation().apply {
            setTitleKey("ch.follow_up_contact_settings.title")
            addButton(GlobalNavigation.Button.BACK)
        }
        // Retries with the same channel id captured at creation.
        binding.chLoadingBoxFollowUpContactSettings.onErrorRefreshClickListener = {
            followUpPresenter.initializeFollowUpSchemas(channelId)
        }
        binding.chButtonFollowUpContactSettingsSave.setTextKey("ch.follow_up_contact_settings.save")
        binding.chButtonFollowUpContactSettingsSave.setOnClickListener {
            // Earlier error lines are hidden first, then only non-blank values are sent. Example:
            // a name field with text and an empty email field send a single entry, for the name
            // key.
            errors.values.forEach { it.visibility = View.GONE }
            followUpPresenter.saveContacts(
                inputs.mapValues { it.value.text.orEmpty() }.filterValues { it.isNotBlank() }
            )
        }
        followUpPresenter.initializeFollowUpSchemas(channelId)
        return true
    }

    override fun setLoadState(state: LoadState<List<ProfileSchema>>) {
        binding.chLoadingBoxFollowUpContactSettings.setState(state) { showSchemas(it) }
    }

    private fun showSchemas(schemas: List<ProfileSchema>) {
        val container = binding.chLayoutFollowUpContactSettingsInputs
        // Clearing the views and both maps first keeps a reload from duplicating rows or leaving
        // entries for schemas that are gone.
        container.removeAllViews()
        inputs.clear()
        errors.clear()
        val profile = UserStore.get().user.get()?.profile
        val language = SettingsStore.get().language.get().toString()
        schemas.forEach { schema ->
            val key = schema.key ?: return@forEach
            // The profile's stored value, turned to a string, prefills the input; no profile or no
            // value passes null.
            val value = profile?.get(key)?.toString()
            // mobileNumber gets its own inflated mobile number input; every other key gets a text
            // field, with the email input type for email.
            val input: ChTextFieldKind = when (key) {
                "mobileNumber" -> (layoutInflater.inflate(R.layout.ch_item_follow_up_mobile_number, container, false)
                    as ChMobileNumberInput).apply { setMobileNumber(value) }
                else -> ChTextField(this).apply {
                    inputType = if (key == "email") ChTextField.InputType.EMAIL else ChTextField.InputType.TEXT
                    text = value
                }
            }
            container.addView(ChTextView(this).apply {
                // The label prefers the name for the current language, then the plain name, then
                // the key itself.
                text = schema.nameI18nMap?.get(language) ?: schema.name ?: key
                setTextColor(ResUtils.getThemedColor(context, R.color.ch_txt_black_darker))
            })
            container.addView(input as View, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val error = ChTextView(this).apply {
                setTextColor(ResUtils.getThemedColor(context, R.color.ch_bgtxt_red_normal))
                visibility = View.GONE
            }
            container.addView(error)
            inputs[key] = input
            errors[key] = error
        }
    }

    override fun setError(field: String, message: String?) {
        // Unknown fields are ignored, since both lookups are null-safe.
        inputs[field]?.hasError = true
        errors[field]?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }
}
