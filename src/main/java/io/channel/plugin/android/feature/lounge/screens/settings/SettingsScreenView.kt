/*
 * Builds the lounge's settings tab. It inflates the layout, wires the toggles and buttons, and
 * starts SettingsScreenPresenter. The presenter's LoadState updates come back through
 * onStateChanged, which fills the language label and the subscribe toggles inside the loading box.
 * Translation and sound/vibration are local preferences written straight to SettingsStore and
 * PrefSupervisor. The texting and email unsubscribe flags go through UserAction, with a
 * confirmation dialog before either is set to true. The header and the visibility of the subscribe
 * section follow their own selector bindings.
 */
package io.channel.plugin.android.feature.lounge.screens.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChViewSettingsScreenBinding
import com.dordavel.channel.plugin.android.global.PrefSupervisor
import com.dordavel.channel.plugin.android.selector.UserSelector
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog
import com.dordavel.channel.plugin.android.view.toggle.ChToggleView
import io.channel.plugin.android.extension.applyRootWindowSystemBarPadding
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.view.loader.SettingsScreenLoadingView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.selector.SettingsScreenSelector
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal class SettingsScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate
) : TabScreenView<ChViewSettingsScreenBinding>(context),
    SettingsScreenContract.View {

    /**
     * Values the presenter pushes once loading succeeds. Both flags are shown as the checked state
     * of the subscribe toggles, so checked means unsubscribed. A null languageName leaves the
     * label text empty.
     */
    data class State(
        val languageName: String?,
        val unsubscribeTexting: Boolean,
        val unsubscribeEmail: Boolean
    )

    /**
     * Created lazily on first access, which is the presenter.init call in onInitialized or a later
     * error refresh.
     */
    override val presenter: SettingsScreenContract.Presenter by lazy {
        SettingsScreenPresenter(this)
    }

    /**
     * Inflated without a parent; onInitialized attaches the root through addView.
     */
    override fun initBinding(): ChViewSettingsScreenBinding {
        return ChViewSettingsScreenBinding.inflate(
            LayoutInflater.from(context),
            null,
            false,
        )
    }

    override fun onInitialized() {
        addView(binding.root)

        binding.apply {
            chGnbSettings.apply {
                setTitleKey("ch.tab_title.setting")
                addButton(GlobalNavigation.Button.EXIT)
                setButtonClickListener(loungeActivityDelegate)
            }

            // Without a current channel the method stops here, so only the navigation bar is set
            // up. The presenter is never started, and none of the listeners or bindings below are
            // attached.
            val channel = ChannelStore.get().channelState.get() ?: return

            // loading box
            chLoadingBoxSettings.apply {
                // A retry after a failed load reruns the whole presenter flow, including the
                // language request.
                onErrorRefreshClickListener = {
                    presenter.init(
                        channelId = channel.id
                    )
                }
                setProgressView(
                    SettingsScreenLoadingView(context)
                        .apply {
                            setOnGlobalNavigationButtonClickListener(loungeActivityDelegate)
                        }
                )
            }


            // init presenter
            presenter.init(
                channelId = channel.id,
            )

            // header profile
            SettingsScreenSelector.bindSettingsHeaderState {
                with(binding) {
                    chViewSettingsHeader.setState(it)
                }
            }.bind(this@SettingsScreenView, BindAction.BIND_SETTINGS_PROFILE)

            // language
            chOptionSettingsLanguage.setOnClickListener {
                IntentUtils.setNextActivity(context, LanguageSelectorActivity::class.java)
                    .startActivity()
            }

            // translation
            chSwitchSettingsTranslation.apply {
                setChecked(SettingsStore.get().showTranslation.get())
                // Each change updates the in-memory store and the persisted preference together,
                // so the value seeded from the store on the next open matches what was chosen.
                setOnCheckedChangeListener { _, isChecked ->
                    SettingsStore.get().showTranslation.set(isChecked)
                    PrefSupervisor.setTranslateOption(context, isChecked)
                }
            }

            // sound vibrate
            chSwitchSettingsSoundVibrate.apply {
                setChecked(SettingsStore.get().raiseSoundVibrate.get())
                // Same pairing as translation: store and persisted popup-alarm preference are
                // written in one step.
                setOnCheckedChangeListener { _, isChecked ->
                    SettingsStore.get().raiseSoundVibrate.set(isChecked)
                    PrefSupervisor.setPopupAlarm(context, isChecked)
                }
            }

            // texting subscribe
            chSwitchSettingsTextingSubscribe.apply {
                // isFromUserInteraction filters out programmatic changes, such as the setChecked
                // calls in onStateChanged and the dialog's revert, so only a tap can open the
                // dialog or send an update. Turning the toggle on (unsubscribing) waits for
                // confirmation; turning it off sends false at once.
                setOnCheckedValueChangedListener { view, isChecked, isFromUserInteraction ->
                    if (isFromUserInteraction) {
                        if (isChecked) {
                            val message = ResUtils.getString("ch.settings.subscribe.mobile.description")
                            showUnsubscribeAlertDialog(view, "unsubscribeTexting", message)
                        } else {
                            UserAction.updateField("unsubscribeTexting", false)
                        }
                    }
                }
            }

            // email subscribe
            chSwitchSettingsEmailSubscribe.apply {
                // Same flow as the texting toggle, applied to the unsubscribeEmail field with the
                // email description text.
                setOnCheckedValueChangedListener { view, isChecked, isFromUserInteraction ->
                    if (isFromUserInteraction) {
                        if (isChecked) {
                            val message = ResUtils.getString("ch.settings.subscribe.email.description")
                            showUnsubscribeAlertDialog(view, "unsubscribeEmail", message)
                        } else {
                            UserAction.updateField("unsubscribeEmail", false)
                        }
                    }
                }
            }

            // error close button
            chButtonSettingsErrorClose.apply {
                setOnClickListener {
                    loungeActivityDelegate.onCloseButtonClick()
                }

                applyRootWindowSystemBarPadding(true, false)
            }

            // version
            chTextSettingsVersion.text = "v%s".format("12.15.0")

            // subscribe settings are shown only for users with a type
            UserSelector.bindUser { user ->
                val isShowSubscribeSettings = (user.type != null)

                // GONE rather than INVISIBLE, so the hidden section takes no space. The check
                // reruns each time the binding delivers a user.
                chContainerSubscribeSettings.visibility =
                    if (isShowSubscribeSettings) View.VISIBLE else View.GONE
            }.bind(
                this@SettingsScreenView,
                BindAction.BIND_SETTINGS_PROFILE
            )
        }
    }

    /**
     * Called by the presenter with LoadingState, ErrorState or IdleState. The loading box runs the
     * block with the State to fill the views. The toggles use the same setChecked(value, false)
     * form the dialog uses to revert without notifying.
     */
    override fun onStateChanged(loadState: LoadState<State>) {
        binding.apply {
            chLoadingBoxSettings.setState(loadState) { state ->
                chTextSettingsLanguage.text = state.languageName
                chSwitchSettingsTextingSubscribe.setChecked(state.unsubscribeTexting, false)
                chSwitchSettingsEmailSubscribe.setChecked(state.unsubscribeEmail, false)
            }

            // The separate close button appears only in the error state. The delegate also
            // receives the load state, so it can adjust the tab bar visibility to match.
            chButtonSettingsErrorClose.visibility =
                if (loadState is ErrorState) View.VISIBLE else View.GONE
        }

        loungeActivityDelegate.setNavigationTabVisibility(loadState)
    }

    /**
     * Confirmation shown before an unsubscribe flag is set to true. Back press and outside touches
     * are disabled, so the dialog closes only through a button: No unchecks the toggle and Yes
     * sends the update. Otherwise the toggle could stay checked while the user field was never
     * changed.
     */
    private fun showUnsubscribeAlertDialog(
        view: ChToggleView,
        field: String,
        message: String
    ) {
        ChannelDialog(context)
            .setTitle(ResUtils.getString("ch.settings.subscribe.modal"))
            .setDescription(message)
            .addButton(
                ResUtils.getString("ch.common.no"),
                ColorSpec.Semantic(R.color.ch_bg_black_lighter),
                ColorSpec.Semantic(R.color.ch_txt_black_darkest)
            ) {
                // revert the toggle without notifying
                view.setChecked(false, false)
            }
            .addButton(
                ResUtils.getString("ch.common.yes"),
                ColorSpec.Semantic(R.color.ch_bgtxt_navy_normal),
                ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_normal)
            ) {
                // update field
                UserAction.updateField(
                    field,
                    true
                )
            }
            .allowBackpress(false)
            .setCanceledOnTouchOut(false)
            .show()
    }
}
