/*
 * Backs the DSL scope with a SpannableStringBuilder, forwarding appends and spans and reading
 * length from it.
 */
package io.channel.plugin.android.dsl

import android.text.SpannableStringBuilder
import android.text.Spanned

internal class SpannedBuilderScopeImpl(private val builder: SpannableStringBuilder) : SpannedBuilderScope {
    override val length: Int by builder::length

    override fun append(text: String) {
        builder.append(text)
    }

    override fun setSpan(what: Any, start: Int, end: Int, flags: Int) {
        builder.setSpan(what, start, end, flags)
    }

    /**
     * Returns the builder itself, not a copy.
     */
    override fun build(): Spanned = builder
}
