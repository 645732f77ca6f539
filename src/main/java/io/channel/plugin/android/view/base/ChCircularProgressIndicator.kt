/*
 * Circular progress indicator that, when built from XML, resolves indicatorColor and the
 * background through the themed helpers. It offers a ColorSpec setter so callers don't pass raw
 * colors.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.R
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.errorprone.annotations.DoNotCall
import io.channel.plugin.android.model.color.ColorSpec

class ChCircularProgressIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.circularProgressIndicatorStyle
) : CircularProgressIndicator(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        if (attrs != null) {
            // If the attribute yields no themed color, nothing is set here and the indicator keeps
            // the color from its style.
            getThemedColor(attrs, R.attr.indicatorColor)?.let { setIndicatorColor(it) }
            overrideBackground(this, attrs)
        }
    }

    fun setIndicatorColor(colorSpec: ColorSpec) {
        // Resolves the spec to a single color and forwards it as a one-element vararg.
        super.setIndicatorColor(getThemedColor(colorSpec))
    }

    /**
     * 이 메서드를 직접 호출 하지 마세요, 색상 가변인자를 사용하여 매번 newIntArray 를 호출하여 메모리를 차지합니다.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    @DoNotCall
    @Deprecated(message = "use colorSpec", replaceWith = ReplaceWith("setIndicatorColor(ColorSpec)"))
    public override fun setIndicatorColor(vararg indicatorColors: Int) {
        super.setIndicatorColor(*indicatorColors)
    }
}
