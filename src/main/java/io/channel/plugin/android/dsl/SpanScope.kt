package io.channel.plugin.android.dsl

/**
 * Offsets passed to setSpan are positions in the builder's text, read through length before and
 * after appending.
 */
interface SpanScope : LengthAware {
    /**
     * Append a simple [String] to this builder.
     */
    operator fun String.unaryPlus() {
        // Lets "+\"text\"" inside a builder block append the string.
        append(this)
    }

    fun append(text: String)

    /**
     * Set a span object [what] to this builder in [start] - [end] region with [flags].
     *
     * @param what the span object to attach.
     * @param start the start offset of the span in the builder
     * @param end the end offset of the span in the builder
     * @param flags the flags for the span, see
     *        {@link android.text.Spannable#setSpan(Object, int, int, int)}
     */
    fun setSpan(what: Any, start: Int, end: Int, flags: Int)
}
