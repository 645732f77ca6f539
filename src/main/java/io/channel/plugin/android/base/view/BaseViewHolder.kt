/*
 * Base list row holder that takes a binding which has already been inflated. It passes the binding
 * root to the adapter's base holder, takes its context from itemView, and keeps a BinderCollection
 * of its own for each holder.
 */
package io.channel.plugin.android.base.view

import android.content.Context
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.bind.BinderCollection
import com.dordavel.channel.plugin.android.bind.BinderController
import io.channel.plugin.android.base.contract.BaseViewContract

internal abstract class BaseViewHolder<T : ViewBinding> constructor(
    override val binding: T
) : com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder(binding.root), ViewBinder<T>, BaseViewContract, BinderController {
    override val context: Context get() = itemView.context

    private val binderCollection = BinderCollection()

    @Deprecated("Will be removed")
    override fun getBinderCollection(): BinderCollection {
        return binderCollection
    }
}
