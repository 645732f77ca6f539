/*
 * Bottom sheet dialog that lists contacts or app messengers in an integration view. The list and
 * the click listener are handed to that view once, in init, and a close button cancels the dialog.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view.appmessenger

import android.content.Context
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetAppMessengerBinding
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog

class AppMessengerBottomSheetDialog(
    context: Context,
    listener: OnIntegrationClickListener?,
    items: List<Contact>?
) : BaseBottomSheetDialog(context) {

    private var binding: ChDialogBottomSheetAppMessengerBinding =
        ChDialogBottomSheetAppMessengerBinding.inflate(LayoutInflater.from(context))

    init {
        addContentView(binding.root)
        binding.chViewDialogAppMessengerIntegration.setItemClickListener(listener)
        // A null list is shown as an empty list, so the integration view always receives a
        // non-null value.
        binding.chViewDialogAppMessengerIntegration.setAppMessengers(items ?: listOf())
        binding.chButtonDialogAppMessenger.setOnClickListener {
            // cancel() runs any cancel listener and then dismisses the dialog.
            cancel()
        }
    }
}
