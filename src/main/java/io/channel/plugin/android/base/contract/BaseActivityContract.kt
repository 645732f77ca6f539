/*
 * View contract for screens that can show or hide a progress indicator, with or without a message,
 * and finish with optional result code and transition.
 */
package io.channel.plugin.android.base.contract

import com.dordavel.channel.plugin.android.enumerate.Transition

internal interface BaseActivityContract: BaseViewContract {
    fun showProgress(message: String?)

    fun showProgress()

    fun hideProgress()

    fun finish()

    fun finish(transition: Transition)

    fun finish(resultCode: Int)

    fun finish(resultCode: Int, transition: Transition)
}
