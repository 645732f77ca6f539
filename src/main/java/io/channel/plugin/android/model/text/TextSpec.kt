package io.channel.plugin.android.model.text

import android.content.Context
import com.dordavel.channel.plugin.android.util.ResUtils

/**
 * A text given as the key of a runtime text, or as it is.
 */
sealed class TextSpec {
    data class Translate(val key: String) : TextSpec()

    data class Plain(val text: String?) : TextSpec()

    /**
     * Translate is looked up on every call. Plain returns its text as given, possibly null.
     */
    fun toText(context: Context): String? = when (this) {
        is Translate -> ResUtils.getString(context, key)
        is Plain -> text
    }
}
