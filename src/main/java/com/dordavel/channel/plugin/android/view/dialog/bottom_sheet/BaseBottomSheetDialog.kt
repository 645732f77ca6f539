package com.dordavel.channel.plugin.android.view.dialog.bottom_sheet

import android.content.Context
import android.view.View
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.BinderCollection
import com.dordavel.channel.plugin.android.bind.BinderController
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.channel.plugin.android.bind.DialogBinder

/**
 * A bottom sheet whose bindings end when it is dismissed.
 */
open class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context), BinderController {

  private val binderCollection = BinderCollection()

  init {
    // Every dismissal, by the user or by code, unbinds everything this sheet holds.
    setOnDismissListener { unbindAll() }
  }

  override fun getBinderCollection(): BinderCollection = binderCollection

  fun addContentView(view: View) {
    setContentView(view)
  }

  /**
   * Shows the sheet until the controller unbinds the action (or all), which dismisses it.
   */
  fun show(controller: BinderController, action: BindAction) {
    show()
    // The binder takes this sheet, so unbinding the action from the controller dismisses it.
    DialogBinder(this).bind(controller, action)
  }
}
