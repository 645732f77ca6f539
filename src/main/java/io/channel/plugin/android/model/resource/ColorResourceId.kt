/*
 * Typed wrapper for a color resource id that resolves it to a color int through ResUtils.
 */
package io.channel.plugin.android.model.resource

import android.content.Context

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

import com.dordavel.channel.plugin.android.util.ResUtils

internal class ColorResourceId(
    @ColorRes resId: Int
): ResourceId(resId) {
    @ColorInt
    fun getColorInt(context: Context): Int {
        // The Context is taken on every call, and nothing is cached.
        return ResUtils.getColor(context, resId)
    }

    override fun toString(): String {
        return "ColorResourceId($resId)"
    }
}
