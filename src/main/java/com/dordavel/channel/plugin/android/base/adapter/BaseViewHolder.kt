package com.dordavel.channel.plugin.android.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row holder that is told when its adapter recycles it.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * For the adapter to call when it recycles this holder; subclasses override onRecycled.
     */
    fun recycle() {
        onRecycled()
    }

    open fun onRecycled() {
    }
}
