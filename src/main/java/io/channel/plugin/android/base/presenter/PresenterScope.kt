/*
 * Main-thread presenter scope: SupervisorJob keeps one failing child from cancelling the others,
 * Main.immediate skips redispatch when already on main, and uncaught exceptions are logged.
 */
package io.channel.plugin.android.base.presenter

import com.dordavel.channel.plugin.android.util.L
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class PresenterScope : CoroutineScope by CoroutineScope(
    SupervisorJob() + Dispatchers.Main.immediate
    + CoroutineExceptionHandler { _, exception ->
    L.e(exception.message)
    L.i(exception.stackTraceToString())
})
