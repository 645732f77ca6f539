/*
 * Shows an operation-status row whose look comes from two inputs: a State (showing hours, open all
 * day, away or hidden) and a ColorType palette. setColorType and setState each store their value
 * and then call resolveTheme, which rebuilds visibility, enabled flag, colors, icons and text from
 * both fields together, so the two setters can be called in either order. setOperationTimes only
 * installs a click listener that opens ChOperationTimesBottomSheet with the given time zone, hours
 * and holiday ranges. The listener reads state when the click happens, so a later setState changes
 * its behavior without calling setOperationTimes again.
 */
package io.channel.plugin.android.view.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChComponentOperationTimeBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.bottomsheet.operation.ChOperationTimesBottomSheet
import io.channel.plugin.android.view.bottomsheet.operation.HolidayRange
import io.channel.plugin.android.view.bottomsheet.operation.OperationTime

class OperationTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defAttr: Int = 0,
) : BaseView<ChComponentOperationTimeBinding>(context, attrs, defAttr) {

    /**
     * These defaults are not drawn until setColorType or setState runs resolveTheme.
     */
    private var colorType: ColorType = ColorType.Semantic
    private var state: State = State.ShowingOperationTime

    override fun initBinding(): ChComponentOperationTimeBinding {
        // The binding attaches itself to this view, so its root is a child of this view.
        return ChComponentOperationTimeBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setOperationTimes(
        timeZone: String,
        operationTimes: List<OperationTime>,
        holidayRanges: List<HolidayRange>
    ) {
        // Each call replaces the previous listener, so only the lists from the latest call are
        // shown.
        binding.root.setOnClickListener {
            // Clicks in any other state do nothing, which matches root being disabled in
            // resolveTheme.
            if (state == State.ShowingOperationTime) {
                ChOperationTimesBottomSheet(
                    context = context,
                    timeZone = timeZone,
                    operationTimes = operationTimes,
                    holidayRanges = holidayRanges
                ).show()
            }
        }
    }

    fun setColorType(colorType: ColorType) {
        this.colorType = colorType
        resolveTheme()
    }

    fun setState(state: State) {
        this.state = state
        resolveTheme()
    }

    private fun resolveTheme() {
        with(binding) {
            // Hidden collapses the whole row with GONE, so it takes no layout space.
            root.visibility = if (state != State.Hidden) View.VISIBLE else View.GONE

            root.isEnabled = state == State.ShowingOperationTime

            // backgroundColor is a plain color resource id and goes through
            // getThemedStateColorList, while the other three colors are ColorSpec values handed
            // straight to setTint and setTextColor.
            chButtonOperationBackground.setCardBackgroundColor(
                getThemedStateColorList(colorType.backgroundColor)
            )

            chImageOperationState.setTint(colorType.leftIconColor)
            chTextOperationState.setTextColor(colorType.textColor)
            chImageRightArrow.setTint(colorType.rightIconColor)

            // The arrow is shown only while the operation time is clickable; otherwise the state icon is shown
            if (state == State.ShowingOperationTime) {
                chImageRightArrow.visibility = View.VISIBLE
                chImageRightArrow.setImageResource(state.iconResource)
            } else {
                chImageRightArrow.visibility = View.GONE
            }

            // Together with the block above, exactly one of the two images is visible in each
            // state.
            if (state != State.ShowingOperationTime) {
                chImageOperationState.visibility = View.VISIBLE
                chImageOperationState.setImageResource(state.iconResource)
            } else {
                chImageOperationState.visibility = View.GONE
            }

            chTextOperationState.setTextKey(state.translationKey)
        }
    }

    /**
     * Palette for the row: ColorSpec colors for both icons and the text, plus a color resource id
     * for the card background.
     */
    enum class ColorType(
        val leftIconColor: ColorSpec,
        val rightIconColor: ColorSpec,
        val textColor: ColorSpec,
        @ColorRes val backgroundColor: Int,
    ) {
        AbsoluteWhite(
            leftIconColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_light),
            rightIconColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_light),
            textColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_normal),
            backgroundColor = R.color.ch_operation_time_absolute_light_background_selector
        ),
        AbsoluteBlack(
            leftIconColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_black_lighter),
            rightIconColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_black_light),
            textColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_black_light),
            backgroundColor = R.color.ch_operation_time_absolute_dark_background_selector
        ),
        Semantic(
            leftIconColor = ColorSpec.Semantic(R.color.ch_txt_black_dark),
            rightIconColor = ColorSpec.Semantic(R.color.ch_txt_black_darker),
            textColor = ColorSpec.Semantic(R.color.ch_txt_black_darker),
            backgroundColor = R.color.ch_operation_time_semantic_background_selector,
        ),
    }

    /**
     * Each state pairs an icon drawable with a translation key for the label text.
     */
    enum class State(
        @DrawableRes val iconResource: Int,
        val translationKey: String,
    ) {
        ShowingOperationTime(
            R.drawable.ch_icon_chevron_small_right,
            "ch.chat.expect_response_delay.out_of_working.detail"
        ),
        Operate24Hours(R.drawable.ch_icon_lightning_filled, "ch.working_time.always_open"),
        Away(R.drawable.ch_icon_breaktime, "ch.working_time.out_of_office"),
        /**
         * Hidden has no icon resource, which is never seen because resolveTheme makes the root
         * GONE for this state.
         */
        Hidden(0, "")
    }
}
