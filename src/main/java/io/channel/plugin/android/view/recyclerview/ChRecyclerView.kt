/*
 * RecyclerView that drops its adapter whenever it is detached from the window.
 */
package io.channel.plugin.android.view.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.R
import androidx.recyclerview.widget.RecyclerView

class ChRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.recyclerViewStyle
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, the view holds no adapter, so if it is attached again it shows nothing
        // until an adapter is set again.
        adapter = null
    }
}
