package com.dordavel.channel.plugin.android.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that lets go of what it holds when the list recycles it.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  open fun recycle() {
    onRecycled()
  }

  protected open fun onRecycled() {}
}
