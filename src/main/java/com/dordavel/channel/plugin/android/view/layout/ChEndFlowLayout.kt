/*
 * onMeasure and onLayout apply the same wrapping rule to the visible children in order: a child
 * starts a new row when adding it, plus the spacing, would go past the content width. onMeasure
 * adds up the row heights and keeps the widest row. onLayout then places each row from the right
 * edge leftwards. The two loops must stay in step, or children would be placed in rows that were
 * measured differently.
 */
package com.dordavel.channel.plugin.android.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import com.dordavel.channel.plugin.android.util.Utils

/**
 * Lays its children out in rows that wrap, each row aligned to the end.
 */
class ChEndFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * A gap of 6dp, used both between the children in a row and between rows.
     */
    private val spacing = Utils.dpToPx(context, 6f).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var height = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.isGone) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // With a content width of 100 and children of 40: the first row holds 40 + 6 + 40 =
            // 86, and the third child (132 > 100) wraps. The rowWidth > 0 check keeps a child
            // wider than the row on an empty row instead of wrapping it again.
            if (rowWidth > 0 && rowWidth + spacing + child.measuredWidth > maxWidth) {
                height += rowHeight + spacing
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += (if (rowWidth > 0) spacing else 0) + child.measuredWidth
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            width = maxOf(width, rowWidth)
        }
        height += rowHeight
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses the width actually given to the view, so the rows match onMeasure only when that
        // equals the measured width.
        val maxWidth = r - l - paddingLeft - paddingRight
        val rows = mutableListOf<MutableList<View>>()
        var rowWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.isGone) continue
            if (rows.isEmpty() || (rowWidth > 0 && rowWidth + spacing + child.measuredWidth > maxWidth)) {
                rows.add(mutableListOf())
                rowWidth = 0
            }
            rows.last().add(child)
            rowWidth += (if (rowWidth > 0) spacing else 0) + child.measuredWidth
        }
        var top = paddingTop
        rows.forEach { row ->
            var right = r - l - paddingRight
            val rowHeight = row.maxOf { it.measuredHeight }
            // Reversed so the last child of a row sits against the right padding and the earlier
            // ones step leftwards.
            row.asReversed().forEach { child ->
                child.layout(right - child.measuredWidth, top, right, top + child.measuredHeight)
                right -= child.measuredWidth + spacing
            }
            // Each row is as tall as its tallest child; children are top-aligned within their row.
            top += rowHeight + spacing
        }
    }
}
