/*
 * Shows one of two variants: a start-chat card or an out-of-operation panel, and setState switches
 * between them. Init reads text size, padding, corner radius and text key from XML and applies
 * them to both variants alike, then starts in Active. When the view is attached, colors come from
 * a ColorSelector binding as a left-to-right gradient, or from fixed preview colors in the layout
 * editor. State.create turns an availability flag and an optional next time into the state to
 * show.
 */
package io.channel.plugin.android.view.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.DrawableRes

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewNewChatButtonBinding

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.DimenUtils
import io.channel.plugin.android.util.TimeUtils

internal class NewChatButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewNewChatButtonBinding>(context, attrs, defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    init {
        with(context.theme.obtainStyledAttributes(attrs, R.styleable.NewChatButton, 0, 0)) {
            try {
                // The fallback is 15sp converted to pixels; on a screen with a scale of 2, that
                // gives 30.
                val textSize = getDimensionPixelSize(
                    R.styleable.NewChatButton_ch_ncb_textSize,
                    DimenUtils.spToPx(context, 15)
                )

                // The unit is PX because the value is already in pixels. Passing it as sp would
                // scale it a second time.
                binding.chTextNewChatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                binding.chTextOutOfOperation.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

                // Both paddings default to 0 when unset.
                val horizontalPadding = getDimensionPixelSize(
                    R.styleable.NewChatButton_ch_ncb_horizontalPadding,
                    0
                )

                val verticalPadding = getDimensionPixelSize(
                    R.styleable.NewChatButton_ch_ncb_verticalPadding,
                    0
                )

                // The start card and the out-of-operation button get identical insets.
                binding.chLayoutChatStartButton.setPadding(
                    horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding
                )

                binding.chButtonOutOfOperationButton.setPadding(
                    horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding
                )

                val borderRadius = getDimensionPixelSize(
                    R.styleable.NewChatButton_ch_ncb_borderRadius,
                    0
                )

                // The same radius goes to both variants' cards.
                binding.chCardChatStartButton.radius = borderRadius.toFloat()
                binding.chLayoutOutOfOperationButton.radius = borderRadius.toFloat()

                // Null when the attribute is absent; it is passed on unchanged.
                val buttonText = getString(R.styleable.NewChatButton_ch_ncb_textKey)
                binding.chTextNewChatButton.setTextKey(buttonText)
            } finally {
                // Runs in finally so the TypedArray is recycled even if one of the setters above
                // throws.
                recycle()
            }
        }

        // Shows the start card and hides the out-of-operation panel until a caller sets another
        // state.
        setState(State.Active)
    }

    override fun initBinding(): ChViewNewChatButtonBinding {
        return ChViewNewChatButtonBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In the layout editor, fixed colors stand in for ColorSelector so a preview still
        // renders.
        if (isInEditMode) {
            binding.chTextNewChatButton.setTextColor(ColorSpec.Argb(Color.parseColor("#FFABBFFA")))
            binding.chImageNewChatButtonIcon.setTint(ColorSpec.Argb(Color.parseColor("#FFABBFFA")))
            binding.chLayoutChatStartButton.background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    getThemedColor(ColorSpec.Semantic(R.color.ch_bgtxt_absolute_black_dark)),
                    getThemedColor(ColorSpec.Argb(Color.parseColor("#FFABBFFA")))
                )
            )
        } else {
            // In the running app, the callback rebuilds text tint, icon tint and the gradient each
            // time ColorSelector supplies colors. It is rebound on every attach.
            ColorSelector
                .bindNewChatButtonColor {
                    binding.chTextNewChatButton.setTextColor(it.textColor)
                    binding.chImageNewChatButtonIcon.setTint(it.textColor)
                    // The gradient runs from backColor on the left to gradientColor on the right,
                    // each resolved through getThemedColor.
                    binding.chLayoutChatStartButton
                        .background = GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(
                            getThemedColor(it.backColor),
                            getThemedColor(it.gradientColor)
                        )
                    )
                }
                .bind(this)
        }
    }

    /**
     * The listener goes to both inner clickable views rather than this container, so a click works
     * in whichever variant is visible. Passing null clears both.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        binding.chCardChatStartButton.setOnClickListener(l)
        binding.chButtonOutOfOperationButton.setOnClickListener(l)
    }

    /**
     * Each branch sets both visibilities, so exactly one variant shows after any call.
     */
    fun setState(state: State) {
        when (state) {
            is State.Active -> {
                binding.chCardChatStartButton.visibility = View.VISIBLE
                binding.chLayoutOutOfOperationButton.visibility = View.GONE
            }
            is State.OutOfOperation -> {
                binding.run {
                    chCardChatStartButton.visibility = View.GONE
                    chLayoutOutOfOperationButton.visibility = View.VISIBLE
                    // The icon comes from the state subtype: a break-time icon for a known next
                    // time, an error icon for Disabled.
                    chImageOutOfOperationIcon.setImageResource(state.iconResId)
                    chTextOutOfOperation.text = when (state) {
                        is State.OutOfOperation.NextOperationTime -> {
                            // The time is formatted with the language from SettingsStore and the
                            // device's 24-hour setting.
                            TimeUtils.formatOperationTime(
                                context,
                                SettingsStore.get().language.get(),
                                DateFormat.is24HourFormat(context),
                                state.nextOperatingAt
                            )
                        }
                        is State.OutOfOperation.Disabled -> {
                            "ch.response_status.out_of_office".translate(context)
                        }
                    }
                }
            }
        }
    }

    sealed interface State {
        object Active : State

        /**
         * The private constructor limits subclasses to the two nested ones, each fixing its own
         * icon.
         */
        sealed class OutOfOperation private constructor(
            @DrawableRes val iconResId: Int
        ) : State {
            class NextOperationTime(val nextOperatingAt: Long) : OutOfOperation(R.drawable.ch_icon_breaktime)
            object Disabled : OutOfOperation(R.drawable.ch_icon_chat_error)
        }

        companion object {
            /**
             * isActive wins even when a time is given. For example, (true, 5000L) gives Active,
             * (false, 5000L) gives NextOperationTime(5000L), and (false, null) gives Disabled.
             */
            fun create(isActive: Boolean, nextOperatingAt: Long?) = when {
                isActive -> Active
                nextOperatingAt != null -> OutOfOperation.NextOperationTime(
                    nextOperatingAt
                )
                else -> OutOfOperation.Disabled
            }
        }
    }
}
