/*
 * Renders a settings header from one of two state shapes: a channel with an optional clickable
 * homepage link, or a user with an optional name, phone, email and edit button. Callers build a
 * State and pass it to setState. It fills the avatar and name that both shapes share, then
 * branches on the concrete subclass to set each row's visibility. Each branch sets the name,
 * description, user-contact layout and edit button explicitly. The same view can therefore be
 * rebound with a different state without keeping stale visibility on those rows.
 */
package io.channel.plugin.android.feature.lounge.screens.settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChPluginViewSettingsHeaderBinding
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.extension.setBold
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.follow_up_contact_settings.FollowUpContactSettingsActivity
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.model.text.TextSpec

internal class SettingsHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChPluginViewSettingsHeaderBinding>(context, attrs, defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    override fun initBinding(): ChPluginViewSettingsHeaderBinding {
        return ChPluginViewSettingsHeaderBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * The shared fields are applied first. The User branch may then hide the name, replace its
     * text or turn bold off, so this order lets the branch override these defaults.
     */
    fun setState(state: State) = with(binding) {
        binding.chAvatarSettingsHeader.set(state.profile)
        binding.chTextSettingsHeaderName.setText(state.name)
        binding.chTextSettingsHeaderName.setTextColor(ColorSpec.Semantic(R.color.ch_txt_black_darkest))
        binding.chTextSettingsHeaderName.setBold(true)
        when (state) {
            is State.Channel -> {
                binding.chTextSettingsHeaderName.visibility = View.VISIBLE
                binding.chLayoutSettingsHeaderUserDescription.visibility = View.GONE
                binding.chButtonSettingsHeaderEdit.visibility = View.GONE
                // Null and empty URLs both hide the description row. Otherwise the URL text itself
                // becomes the link, and tapping it starts an activity for that URL through
                // IntentUtils.
                if (state.homepageUrl.isNullOrEmpty()) {
                    binding.chTextSettingsHeaderDescription.visibility = View.GONE
                } else {
                    binding.chTextSettingsHeaderDescription.visibility = View.VISIBLE
                    binding.chTextSettingsHeaderDescription.apply {
                        text = state.homepageUrl
                        setOnClickListener {
                            IntentUtils.setUrl(context, state.homepageUrl).startActivity()
                        }
                    }
                }
            }

            is State.User -> {
                if (state.showName) {
                    binding.chTextSettingsHeaderName.visibility = View.VISIBLE
                    binding.chTextSettingsHeaderName.setTextSpec(TextSpec.Plain(state.name))
                    // The name is bold only when there is text to show; a null or empty name is
                    // rendered plain.
                    binding.chTextSettingsHeaderName.setBold(state.name.isNullOrEmpty().not())
                } else {
                    binding.chTextSettingsHeaderName.visibility = View.GONE
                }
                // With neither phone nor email, the description row shows a translated prompt
                // instead of contact details. The check below shows the contact layout in exactly
                // the opposite case.
                if (!state.hasContact) {
                    binding.chTextSettingsHeaderDescription.visibility = View.VISIBLE
                    binding.chTextSettingsHeaderDescription.setText(
                        "ch.contact".translate(context)
                    )
                } else {
                    binding.chTextSettingsHeaderDescription.visibility = View.GONE
                }
                if (state.hasContact) {
                    binding.chLayoutSettingsHeaderUserDescription.visibility = View.VISIBLE
                    if (state.mobileNumber == null) {
                        binding.chTextSettingsHeaderMobileNumber.visibility = View.GONE
                    } else {
                        binding.chTextSettingsHeaderMobileNumber.apply {
                            visibility = View.VISIBLE
                            text = ParseUtils.formatPhoneNumber(context, state.mobileNumber)
                        }
                    }
                    if (state.email == null) {
                        binding.chTextSettingsHeaderEmail.visibility = View.GONE
                    } else {
                        binding.chTextSettingsHeaderEmail.apply {
                            visibility = View.VISIBLE
                            text = state.email
                        }
                    }

                    // The bullet separates the two values, so it appears only when both are
                    // present. For example, a phone with a null email shows the formatted number
                    // alone and hides both the email and the bullet.
                    if (state.mobileNumber != null && state.email != null) {
                        binding.chImageSettingsHeaderBullet.visibility = View.VISIBLE
                    } else {
                        binding.chImageSettingsHeaderBullet.visibility = View.GONE
                    }
                } else {
                    binding.chLayoutSettingsHeaderUserDescription.visibility = View.GONE
                }
                // Tapping the edit button opens FollowUpContactSettingsActivity; when editable is
                // false the button is hidden.
                if (state.editable) {
                    binding.chButtonSettingsHeaderEdit.visibility = View.VISIBLE
                    binding.chButtonSettingsHeaderEdit.apply {
                        setOnClickListener {
                            IntentUtils.setNextActivity(
                                context, FollowUpContactSettingsActivity::class.java
                            ).startActivity()
                        }
                    }
                } else {
                    binding.chButtonSettingsHeaderEdit.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Name and profile live in the base class so setState can apply them before branching. Because
     * the class is sealed, the when in setState covers every case with just Channel and User.
     */
    sealed class State(
        val name: String?,
        val profile: ProfileEntity
    ) {
        class Channel(
            name: String?,
            profile: ProfileEntity,
            val homepageUrl: String?
        ) : State(name, profile)

        class User(
            name: String?,
            profile: ProfileEntity,
            val mobileNumber: String?,
            val email: String?,
            val editable: Boolean,
            val showName: Boolean
        ) : State(name, profile) {
            /**
             * Computed once at construction from the two nullable fields. An empty string still
             * counts as contact, since only null is checked.
             */
            val hasContact = mobileNumber != null || email != null
        }
    }
}
