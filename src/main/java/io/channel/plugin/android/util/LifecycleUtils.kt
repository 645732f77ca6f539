package io.channel.plugin.android.util

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.LifecycleOwner

/**
 * The lifecycle owner (an AndroidX activity) behind a context, looking through wrappers; null when there is none.
 */
internal fun Context.lifecycleOwner(): LifecycleOwner? {
    var context: Context? = this
    // An Activity is itself a ContextWrapper, so it is found before unwrapping. A context that is
    // not a wrapper ends with null.
    while (context is ContextWrapper) {
        if (context is LifecycleOwner) return context
        context = context.baseContext
    }
    return null
}
