package com.dordavel.channel.plugin.android.view.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.text.TextSpec
import io.channel.plugin.android.view.base.ChannelThemedView

/**
 * Text view whose background and colours are resolved through the theme, and whose text can be given as the key
 * of a runtime text.
 */
open class ChTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        // Themed background and text colour are read only when inflated with attributes; a view
        // made in code keeps the defaults.
        if (attrs != null) {
            overrideBackground(this, attrs)
            getThemedStateColorList(attrs, android.R.attr.textColor)?.let(::setTextColor)
        }
    }

    fun setTextKey(key: String?) {
        // A null key shows an empty text; an unknown key shows the key itself.
        text = ResUtils.getString(context, key)
    }

    fun setTextSpec(textSpec: TextSpec) {
        text = textSpec.toText(context)
    }

    fun setTextColor(colorSpec: ColorSpec) {
        // Calls super so the int overload runs instead of this one.
        super.setTextColor(getThemedColor(colorSpec))
    }
}
