/*
 * ListAdapter base whose item updates are diffed by the supplied callback, and whose holders get
 * recycle() called after RecyclerView's default handling whenever one is recycled.
 */
package io.channel.plugin.android.base.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBinding
import io.channel.plugin.android.base.view.BaseViewHolder

internal abstract class BaseListAdapter<T: Any, VH: BaseViewHolder<out ViewBinding>>(
    diffCallback: DiffUtil.ItemCallback<T>
): ListAdapter<T, VH>(diffCallback) {

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        holder.recycle()
    }
}
