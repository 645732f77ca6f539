/*
 * Small DSL for styled text: spanned runs a block on a fresh builder and returns the result, while
 * withSpan and colored place a span over the text appended inside a nested block.
 */
package io.channel.plugin.android.dsl

import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.annotation.ColorInt

@Retention(value = AnnotationRetention.RUNTIME)
@DslMarker
annotation class SpannableDsl

@SpannableDsl
fun spanned(block: SpannedBuilderScope.() -> Unit): Spanned {
    return SpannedBuilderScopeImpl(SpannableStringBuilder())
        .also(block)
        .build()
}

fun SpanScope.withSpan(what: Any, flag: Int = Spanned.SPAN_INCLUSIVE_EXCLUSIVE, builder: SpanScope.() -> Unit) {
    // The span covers exactly what the block appended: length 3 before and 8 after gives the range
    // 3..8.
    val start = length
    builder(this)
    val end = length
    if (start <= end) {
        setSpan(what, start, end, flag)
    }
}

@SpannableDsl
fun SpanScope.colored(@ColorInt color: Int, block: SpanScope.() -> Unit) {
    withSpan(ForegroundColoredSpan(color)) { block() }
}
