/*
 * Root view contract; each view contract extending it must supply an Android Context.
 */
package io.channel.plugin.android.base.contract

import android.content.Context

internal interface BaseViewContract {
    val context: Context
}
