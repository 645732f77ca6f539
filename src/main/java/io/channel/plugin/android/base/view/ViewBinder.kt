/*
 * Gives a typed ViewBinding to BaseActivity and BaseViewHolder.
 */
package io.channel.plugin.android.base.view

import androidx.viewbinding.ViewBinding

internal interface ViewBinder<T : ViewBinding> {
    val binding: T
}
