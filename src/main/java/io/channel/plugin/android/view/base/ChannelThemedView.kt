/*
 * Default-method helpers that resolve colors, color state lists, drawables and backgrounds for
 * custom views against a context that ContextUtils.copyThemedContextFrom derives from the view's
 * context. Each helper takes the view explicitly; the overloads without a view cast the
 * implementer to View, so only View subclasses can use them. Colors read from XML become ColorSpec
 * values, and getThemedColor(view, ColorSpec) turns a spec into a color int, applying alpha to
 * semantic colors.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.util.ContextUtils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.resource.ColorResourceId
import io.channel.plugin.android.model.resource.DrawableResourceId
import io.channel.plugin.android.model.resource.ResourceId
import io.channel.plugin.android.util.ColorUtils
import io.channel.plugin.android.util.ResourceIdUtils

interface ChannelThemedView {

    /**
     * Called on every lookup below; nothing is cached on the view.
     */
    private fun View.getThemedContext(): Context {
        return ContextUtils.copyThemedContextFrom(this.context)
    }

    // The same helpers for the implementing view itself.
    fun overrideBackground(attributeSet: AttributeSet?) = overrideBackground(this as View, attributeSet)

    fun getThemedResourceIdFrom(attributeSet: AttributeSet, @AttrRes attributeId: Int): ResourceId? =
        getThemedResourceIdFrom(this as View, attributeSet, attributeId)

    fun getThemedColor(attributeSet: AttributeSet, @AttrRes attributeId: Int): ColorSpec.Semantic? =
        getThemedColor(this as View, attributeSet, attributeId)

    fun getThemedColor(
        attributeSet: AttributeSet,
        @StyleableRes styleableResId: IntArray,
        @StyleableRes index: Int,
        defaultValue: ColorSpec
    ): ColorSpec.Argb = getThemedColor(this as View, attributeSet, styleableResId, index, defaultValue)

    fun getThemedStateColorList(@ColorRes colorResId: Int): ColorStateList? =
        getThemedStateColorList(this as View, colorResId)

    fun getThemedStateColorList(attributeSet: AttributeSet, @AttrRes attributeId: Int): ColorStateList? =
        getThemedStateColorList(this as View, attributeSet, attributeId)

    fun getThemedDrawable(@DrawableRes drawableResId: Int): Drawable? = getThemedDrawable(this as View, drawableResId)

    @ColorInt
    fun getThemedColor(colorSpec: ColorSpec): Int = getThemedColor(this as View, colorSpec)

    /**
     * With no attributes the background from the View constructor is left as is. A color resource
     * becomes a solid color resolved through the themed context, a drawable resource is reloaded
     * through it, and anything else, null included, is ignored.
     */
    fun overrideBackground(view: View, attributeSet: AttributeSet?) {
        if (attributeSet == null) return

        when(val resourceId =
            getThemedResourceIdFrom(view, attributeSet, android.R.attr.background)
        ) {
            is ColorResourceId -> view.setBackgroundColor(resourceId.getColorInt(view.getThemedContext()))
            is DrawableResourceId -> view.background = getThemedDrawable(view, resourceId.resId)
            else -> {
                // do nothing
            }
        }
    }

    fun getThemedResourceIdFrom(
        view: View,
        attributeSet: AttributeSet,
        @AttrRes attributeId: Int
    ): ResourceId? {
        return ResourceIdUtils.getResourceId(
            view.getThemedContext(),
            attributeSet,
            attributeId
        )
    }

    /**
     * Only the resource id is captured, whatever kind it is, so the color is resolved later by
     * getThemedColor(view, ColorSpec); null when the attribute is absent.
     */
    fun getThemedColor(
        view: View,
        attributeSet: AttributeSet,
        @AttrRes attributeId: Int
    ): ColorSpec.Semantic? {
        val resourceId = ResourceIdUtils.getResourceId(
            view.getThemedContext(),
            attributeSet,
            attributeId
        ) ?: return null

        return ColorSpec.Semantic(
            colorResId = resourceId.resId
        )
    }

    fun getThemedColor(
        view: View,
        attributeSet: AttributeSet,
        @StyleableRes styleableResId: IntArray,
        @StyleableRes index: Int,
        defaultValue: ColorSpec
    ): ColorSpec.Argb {
        // Default style attribute and resource are both 0, so values come only from the attribute
        // set and the theme.
        val typedArray: TypedArray = view.getThemedContext().obtainStyledAttributes(attributeSet, styleableResId, 0, 0)
        // Resolved before reading, so a Semantic default is looked up even when the attribute is
        // present; with the attribute missing and defaultValue Argb(c), getColor returns c.
        val defaultColor = getThemedColor(view, defaultValue)
        val colorInt = typedArray.getColor(index, defaultColor)
        // Must follow the last read, since recycling hands the array back to the framework.
        typedArray.recycle()
        return ColorSpec.Argb(colorInt)
    }

    fun getThemedStateColorList(
        view: View,
        @ColorRes colorResId: Int
    ): ColorStateList? {
        return ContextCompat.getColorStateList(view.getThemedContext(), colorResId)
    }

    fun getThemedStateColorList(
        view: View,
        attributeSet: AttributeSet,
        @AttrRes attributeId: Int
    ): ColorStateList? {
        // Null when the attribute is absent; otherwise the id is loaded as a color state list.
        return getThemedResourceIdFrom(view, attributeSet, attributeId)?.let {
            getThemedStateColorList(view, it.resId)
        }
    }

    fun getThemedDrawable(view: View, @DrawableRes drawableResId: Int): Drawable? {
        return ContextCompat.getDrawable(view.getThemedContext(), drawableResId)
    }

    @ColorInt
    fun getThemedColor(view: View, colorSpec: ColorSpec): Int {
        return when (colorSpec) {
            is ColorSpec.Argb -> colorSpec.colorInt
            is ColorSpec.Semantic -> {
                val colorInt = ContextCompat.getColor(view.getThemedContext(), colorSpec.colorResId)
                if (colorSpec.alphaRatio != 1.0) {
                    ColorUtils.setAlpha(
                        colorInt = colorInt,
                        alphaRatio = colorSpec.alphaRatio
                    )
                } else {
                    colorInt
                }
            }
        }
    }
}
