/*
 * Unbinding dismisses the wrapped dialog, and skips the dismiss call when the dialog is not
 * showing.
 */
package io.channel.plugin.android.bind

import android.app.Dialog
import com.dordavel.channel.plugin.android.bind.Binder

internal class DialogBinder(
  private val dialog: Dialog,
) : Binder() {

  override fun unbind() {
    dialog.takeIf(Dialog::isShowing)?.dismiss()
  }
}
