/*
 * Shows the channel's name and an operation-time button in one of two layouts, picked by a Type
 * that a selector delivers after the view is attached. On attach it subscribes to three selectors.
 * The operation-time state and the view type each overwrite a field and then redraw through
 * resolveTheme. The channel's operation times are pushed into both buttons, so whichever layout
 * becomes visible already has them. resolveTheme reads both fields together, so the latest value
 * of each decides what is drawn.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewChannelNameBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.selector.ChannelOperationSelectorKt.bindDefaultChannelOperationTimes
import io.channel.plugin.android.selector.ChannelOperationSelectorKt.bindOperationTimeViewState
import io.channel.plugin.android.selector.ChannelSelectorKt.bindChannelNameViewType
import io.channel.plugin.android.view.button.OperationTimeView

internal class ChannelNameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewChannelNameBinding>(
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    initBindingOnInit = false,
) {
    
    /**
     * Default carries an optional profile that can supply a name and avatar, while EmptyCoverArea
     * carries a plain name plus a Color chosen to contrast with the area behind it.
     */
    sealed class Type {
        data class Default(
            val channelProfile: ProfileEntity?,
        ): Type()
        
        class EmptyCoverArea(
            val channelName: String,
            val themeColor: Color,
        ): Type()
    }
    
    /**
     * Each entry pairs a text color with the matching OperationTimeView color type, so the name
     * and the button in the empty-cover layout always switch together.
     */
    enum class Color(
        val textColorSpec: ColorSpec,
        val operationTimeViewColorType: OperationTimeView.ColorType,
    ) {
        AbsoluteBlack(
            textColorSpec = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_black_dark),
            operationTimeViewColorType = OperationTimeView.ColorType.AbsoluteBlack,
        ),
        AbsoluteWhite(
            textColorSpec = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_dark),
            operationTimeViewColorType = OperationTimeView.ColorType.AbsoluteWhite,
        )
    }
    
    companion object {
        // Placeholder profile with neither name nor avatar until the real channel is bound
        private val DefaultType = Type.Default(
            channelProfile = object : ProfileEntity {
                override val name: String? = null
                override val avatarUrl: String? = null
            },
        )
    }
    
    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW
    
    /**
     * Starts as the placeholder so that resolveTheme has something to draw before any selector has
     * delivered a type.
     */
    private var type: Type = DefaultType
    private var operationTimeViewState: OperationTimeView.State = OperationTimeView.State.ShowingOperationTime
    
    /**
     * Inflates the layout with attachToParent set to true, so the inflated views become children
     * of this view.
     */
    override fun initBinding() = ChViewChannelNameBinding.inflate(
        LayoutInflater.from(context),
        this,
        true,
    )
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        
        // Each update stores the new state and redraws at once, because the state is applied to
        // whichever button is currently visible.
        bindOperationTimeViewState {
            operationTimeViewState = it
            resolveTheme()
        }.bind(this)
        
        bindChannelNameViewType {
            type = it
            resolveTheme()
        }.bind(this)
        
        // Both buttons get the same times even though only one layout is visible, so switching
        // type never shows a button without data.
        bindDefaultChannelOperationTimes { timeZone, operationTimes, holidayRanges ->
            binding.chButtonDefaultTypeShowOperationTime.setOperationTimes(
                timeZone = timeZone,
                operationTimes = operationTimes,
                holidayRanges = holidayRanges,
            )
            binding.chButtonEmptyCoverAreaTypeShowOperationTime.setOperationTimes(
                timeZone = timeZone,
                operationTimes = operationTimes,
                holidayRanges = holidayRanges,
            )
        }.bind(this)
        
        // Draws once from the current fields whether or not any selector callback has fired yet.
        resolveTheme()
    }

    private fun resolveTheme() {
        // Copies the mutable property into a local so the when branches can smart-cast it to
        // Default or EmptyCoverArea.
        when (val type = type) {
            is Type.Default -> {
                binding.chLayoutDefaultType.isVisible = true
                binding.chLayoutEmptyCoverAreaType.isVisible = false
                binding.chAvatarDefaultTypeChannelProfile.set(type.channelProfile)
                // A null profile or a null name shows the unknown label. The placeholder
                // DefaultType takes this path.
                binding.chTextDefaultTypeChannelName.text = type
                    .channelProfile
                    ?.name ?: ResUtils.getUnknown(context)
                // The default layout always uses the Semantic color type. Only the empty-cover
                // layout takes its colors from the theme.
                binding.chButtonDefaultTypeShowOperationTime.setColorType(OperationTimeView.ColorType.Semantic)
                binding.chButtonDefaultTypeShowOperationTime.setState(operationTimeViewState)
            }
            is Type.EmptyCoverArea -> {
                binding.chLayoutDefaultType.isVisible = false
                binding.chLayoutEmptyCoverAreaType.isVisible = true
                binding.chTextEmptyCoverAreaTypeChannelName.setTextColor(type.themeColor.textColorSpec)
                binding.chTextEmptyCoverAreaTypeChannelName.text = type.channelName
                binding.chButtonEmptyCoverAreaTypeShowOperationTime.setColorType(type.themeColor.operationTimeViewColorType)
                binding.chButtonEmptyCoverAreaTypeShowOperationTime.setState(operationTimeViewState)
            }
        }
    }
}
