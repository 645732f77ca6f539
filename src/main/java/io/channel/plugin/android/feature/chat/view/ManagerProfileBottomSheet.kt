/*
 * Shows a manager's profile in a bottom sheet: avatar, name, an optional description, and phone
 * and email actions. Everything is bound once during construction from the given Manager. A phone
 * or email row appears only when that value is non-null. Tapping a row opens a call or an email
 * through Executor and then closes the sheet. The container holding both rows is hidden when the
 * manager is removed or has no contact details.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetManagerProfileBinding
import com.dordavel.channel.plugin.android.util.Executor
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.model.api.Manager

class ManagerProfileBottomSheet(
    context: Context,
    manager: Manager
) : BaseBottomSheetDialog(context) {

    /**
     * Inflated without a parent and then attached through addContentView in init.
     */
    private val binding = ChDialogBottomSheetManagerProfileBinding.inflate(LayoutInflater.from(context))

    init {
        addContentView(binding.root)
        binding.chAvatarManagerProfileBottomSheet.set(manager)
        binding.chTextManagerProfileBottomSheetName.text = manager.name

        binding.chTextManagerProfileBottomSheetDescription.let { view ->
            if (manager.showDescriptionToFront == true) {
                view.visibility = View.VISIBLE
                view.text = manager.description
            } else {
                view.visibility = View.GONE
            }
        }

        binding.chButtonManagerProfileBottomSheetPhone.let { view ->
            if (manager.mobileNumber == null) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.setOnClickListener {
                    Executor.openCall(context, manager.mobileNumber)
                    dismiss()
                }
                // Only the displayed text is formatted. The call action receives the raw
                // mobileNumber.
                binding.chTextManagerProfileBottomSheetPhone.text = manager.mobileNumber.run {
                    ParseUtils.formatPhoneNumber(context, this)
                }
            }
        }

        binding.chButtonManagerProfileBottomSheetEmail.let { view ->
            if (manager.email == null) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.setOnClickListener {
                    Executor.openEmail(context, manager.email)
                    dismiss()
                }
                binding.chTextManagerProfileBottomSheetEmail.text = manager.email
            }
        }

        binding.chLayoutManagerProfileBottomSheetButton.let { view ->
            if (
                !manager.isRemoved &&
                (manager.mobileNumber != null || manager.email != null)
            ) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }

        // Closing has no other effect than dismissing the sheet.
        binding.chButtonManagerProfileBottomSheetClose.setOnClickListener {
            dismiss()
        }
    }
}
