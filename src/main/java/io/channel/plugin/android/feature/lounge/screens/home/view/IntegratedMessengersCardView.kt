/*
 * Lists a channel's contacts as buttons, placing a few inline and putting the rest behind a more
 * button. The lambda overload wraps its four callbacks into an OnIntegrationClickListener and
 * passes it to the listener overload. That overload then rebuilds the inline buttons and hands the
 * same listener to the bottom sheet. With three or fewer contacts, all of them are inline and the
 * more button is hidden.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.LoungeAppButtonView
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.databinding.ChViewIntegratedMessengerCardBinding
import com.dordavel.channel.plugin.android.model.entity.Contact
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.feature.lounge.screens.home.view.appmessenger.AppMessengerBottomSheetDialog

internal class IntegratedMessengersCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewIntegratedMessengerCardBinding>(
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    initBindingOnInit = false,
) {
    override fun initBinding() = ChViewIntegratedMessengerCardBinding.inflate(
        LayoutInflater.from(context),
        this,
        true,
    )
    
    /**
     * Turns the four lambdas into a single OnIntegrationClickListener; each override simply
     * forwards its arguments to the matching lambda.
     */
    fun setContacts(
        contacts: List<Contact>,
        onLinkClickListener: (String?) -> Unit,
        onCallClickListener: (String) -> Unit,
        onMessengerClickListener: (String) -> Unit,
        onMediumLinkClickListener: (String, String) -> Unit,
    ) {
        setContacts(
            contacts,
            object : OnIntegrationClickListener {
                override fun onLinkClick(link: String?) {
                    onLinkClickListener.invoke(link)
                }
                
                override fun onCallClick(number: String) {
                    onCallClickListener.invoke(number)
                }
                
                override fun onMessengerClick(name: String) {
                    onMessengerClickListener.invoke(name)
                }
                
                override fun onMediumLinkClick(channelId: String?, appId: String?) {
                    // A null channel or app id is passed on as an empty string, because the lambda
                    // accepts only non-null values.
                    onMediumLinkClickListener.invoke(channelId ?: "", appId ?: "")
                }
            }
        )
    }
    
    fun setContacts(
        contacts: List<Contact>,
        contactClickListener: OnIntegrationClickListener,
    ) {
        // Clears earlier buttons so that a repeated call replaces the list instead of appending to
        // it.
        binding.chLayoutIntegratedMessengersContainer.removeAllViews()
        // With more than three contacts only two are shown inline, the rest go behind the more button
        val showingContactSize = if (contacts.size > 3) 2 else contacts.size
        contacts
            .take(showingContactSize)
            .map { LoungeAppButtonView(context, it, contactClickListener) }
            .forEach { binding.chLayoutIntegratedMessengersContainer.addView(it) }
        
        if (contacts.size > 3) {
            binding.chButtonIntegratedMessengersMore.isVisible = true
        } else {
            binding.chButtonIntegratedMessengersMore.isVisible = false
        }
        
        // The listener is set even when the button is hidden. The sheet gets the full list,
        // including contacts already shown inline, and the same click listener.
        binding.chButtonIntegratedMessengersMore.setOnClickListener {
            AppMessengerBottomSheetDialog(
                context = context,
                listener = contactClickListener,
                items = contacts,
            ).show()
        }
    }
}
