/*
 * Draws a card-style cancel button whose look is chosen by a Type. The initial type comes from the
 * ch_cb_buttonType XML attribute during construction, and setType can swap it later. Both paths
 * end in resolveTheme, which applies three things from the current type: the card's elevation, the
 * card's background color and the icon tint.
 */
package io.channel.plugin.android.view.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChComponentCancelButtonBinding

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.color.ColorSpec

internal class CancelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChComponentCancelButtonBinding>(context, attrs, defStyleAttr) {

    /**
     * Read by resolveTheme, so it must be assigned before resolveTheme is called, as init and
     * setType both do.
     */
    private var type: Type

    init {
        clipToPadding = false
        val array = context.obtainStyledAttributes(attrs, R.styleable.CancelButton, 0, 0)
        // A missing attribute yields Dark's id of 0. Any other id that matches no entry also ends
        // up as Dark through find.
        type = Type.find(array.getInt(R.styleable.CancelButton_ch_cb_buttonType, Type.Dark.id))
        // The TypedArray is recycled as soon as the single value is read, since nothing else reads
        // it.
        array.recycle()
        resolveTheme()
    }

    override fun initBinding(): ChComponentCancelButtonBinding {
        return ChComponentCancelButtonBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setType(type: Type) {
        this.type = type
        resolveTheme()
    }

    fun resolveTheme() {
        binding.run {
            // Only Floating casts a shadow of 6 pixels of elevation. Switching back to Dark or
            // Light resets it to 0.
            chViewButtonBackground.cardElevation = if (type == Type.Floating) 6f else 0f
            chViewButtonBackground.setCardBackgroundColor(type.buttonBackgroundColor)
            chImageButtonIcon.setTint(type.buttonIconColor)
        }
    }

    /**
     * The id is the integer stored in the XML attribute, which find maps back to an entry. Each
     * entry pairs an icon tint with a card background.
     */
    enum class Type(val id: Int, val buttonIconColor: ColorSpec, val buttonBackgroundColor: ColorSpec) {
        Dark(0, ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_dark), ColorSpec.Semantic(R.color.ch_bgtxt_absolute_black_lighter)),
        Floating(1, ColorSpec.Semantic(R.color.ch_txt_black_dark), ColorSpec.Semantic(R.color.ch_bg_white_high)),
        Light(2, ColorSpec.Semantic(R.color.ch_txt_black_dark), ColorSpec.Semantic(R.color.ch_bg_black_lighter));

        companion object {
            // Unknown ids fall back to Dark
            fun find(id: Int) = values().firstOrNull { it.id == id } ?: Dark
        }
    }
}
