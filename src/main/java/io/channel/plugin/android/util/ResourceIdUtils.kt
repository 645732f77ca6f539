package io.channel.plugin.android.util

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import io.channel.plugin.android.model.resource.ColorResourceId
import io.channel.plugin.android.model.resource.DrawableResourceId
import io.channel.plugin.android.model.resource.ResourceId

internal object ResourceIdUtils {

    /**
     * The colour or drawable resource an attribute of the set refers to (theme attributes resolved by [context]);
     * null for a literal value, an absent attribute or another kind of resource.
     */
    @JvmStatic
    fun getResourceId(context: Context, attributeSet: AttributeSet, @AttrRes attributeId: Int): ResourceId? {
        val typedArray = context.obtainStyledAttributes(attributeSet, intArrayOf(attributeId))
        try {
            // 0 means no reference: a literal value such as #FF0000, or an absent attribute.
            val resId = typedArray.getResourceId(0, 0)
            if (resId == 0) return null
            // The kind is told by the resource's type name, so a colour id and a drawable id map
            // apart.
            return when (context.resources.getResourceTypeName(resId)) {
                "color" -> ColorResourceId(resId)
                "drawable" -> DrawableResourceId(resId)
                else -> null
            }
        } finally {
            // Recycled in finally, so the early returns also give the array back.
            typedArray.recycle()
        }
    }
}
