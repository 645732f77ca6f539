/*
 * Span that draws its covered text in one fixed color.
 */
package io.channel.plugin.android.dsl

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class ForegroundColoredSpan(private val color: Int) : MetricAffectingSpan() {
    override fun updateDrawState(tp: TextPaint) {
        tp.color = color
    }

    /**
     * Measuring is left untouched, so the span never changes text size or layout.
     */
    override fun updateMeasureState(textPaint: TextPaint) {
        /* no - op */
    }
}
