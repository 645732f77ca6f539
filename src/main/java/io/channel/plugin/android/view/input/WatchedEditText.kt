/*
 * Edit text that holds at most one watcher of its own: each call to setWatchedTextChangedListener
 * removes the earlier watcher before adding a new one, and only afterTextChanged does any work.
 */
package io.channel.plugin.android.view.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.R
import io.channel.plugin.android.view.base.ChEditText

/**
 * Edit text that reports every change of its text as a string.
 */
class WatchedEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : ChEditText(context, attrs, defStyleAttr) {

    private var watcher: TextWatcher? = null

    val isEmpty: Boolean
        get() = text.isNullOrEmpty()

    fun getString(): String = text?.toString().orEmpty()

    fun setWatchedTextChangedListener(listener: (String) -> Unit) {
        // Removing first keeps a second call from leaving two watchers, which would report each
        // change twice.
        watcher?.let(::removeTextChangedListener)
        watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // A null editable is reported as an empty string, as getString does for null text.
                listener(s?.toString().orEmpty())
            }
        }.also(::addTextChangedListener)
    }
}
