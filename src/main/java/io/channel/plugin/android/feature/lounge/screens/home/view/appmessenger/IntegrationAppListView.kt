/*
 * Builds a vertical list of horizontal rows, each holding up to four LoungeAppButtonView buttons,
 * and all buttons share one click listener. setItemClickListener must run before setAppMessengers,
 * and each call rebuilds the list from scratch.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view.appmessenger

import android.content.Context
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.LoungeAppButtonView
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.model.entity.Contact
import io.channel.plugin.android.view.base.ChLinearLayout

/**
 * Every contact of the channel as a button, in rows of four.
 */
internal class IntegrationAppListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChLinearLayout(context, attrs) {

    private var listener: OnIntegrationClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setItemClickListener(listener: OnIntegrationClickListener?) {
        this.listener = listener
    }

    fun setAppMessengers(contacts: List<Contact>) {
        removeAllViews()
        // Without a listener the old rows are still removed but nothing is added, so the view
        // stays empty.
        val listener = listener ?: return
        // Example: ten contacts make rows of 4, 4 and 2.
        contacts.chunked(4).forEach { row ->
            addView(ChLinearLayout(context).apply {
                orientation = HORIZONTAL
                row.forEach { addView(LoungeAppButtonView(context, it, listener)) }
            })
        }
    }
}
