/*
 * A span scope that can also produce the finished Spanned text through build().
 */
package io.channel.plugin.android.dsl

import android.text.Spanned

interface SpannedBuilderScope : SpanScope {
    fun build(): Spanned
}
