/*
 * Presenter base that ties two lifetimes together: a subscription to the global Action stream,
 * routed to handleAction, and coroutines run in a lazily created PresenterScope. The launch and
 * launchIn helpers start work in that scope and, when given a BindAction, also register the
 * resulting Job through JobBinder. release() is the teardown point: it runs unbindAll, which also
 * cancels the scope, then drops the Action subscription if it is still active.
 */
package io.channel.plugin.android.base.presenter

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.BinderCollection
import com.dordavel.channel.plugin.android.bind.BinderController
import com.dordavel.channel.plugin.android.bind.JobBinder
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.global.Action
import com.dordavel.rx.Subscription
import io.channel.plugin.android.base.contract.BasePresenterContract
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

internal abstract class BasePresenter : BasePresenterContract,
    BinderController {

    @Deprecated(message = "Will be removed")
    private val binderCollection = BinderCollection()

    override fun getBinderCollection() = binderCollection

    /**
     * Subscribed during construction, so actions are delivered from creation until release().
     */
    private val subscription: Subscription = Action.observable().subscribe(
        { handleAction(it) }
    )

    internal val presenterScope by lazy { PresenterScope() }

    override fun release() {
        unbindAll()
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }

    override fun unbindAll() {
        super.unbindAll()
        // The scope is never recreated, so anything launched in it after this call is cancelled
        // from the start.
        presenterScope.cancel()
    }

    /**
     * No-op by default; subclasses override it to react to global actions.
     */
    protected open fun handleAction(actionType: ActionType) {

    }

    internal fun <T> Flow<T>.launchIn(scope: PresenterScope, action: BindAction? = null) {
        // Cast to CoroutineScope so the library's launchIn is used instead of this one
        val job = launchIn(scope as CoroutineScope)

        action?.let { bindAction(job, it) }
    }

    internal fun PresenterScope.launch(
        action: BindAction? = null,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val job = launch(context, start, block)
        action?.let { bindAction(job, it) }
    }

    private fun bindAction(job: Job, action: BindAction) {
        JobBinder(job).bind(this, action)
    }
}
