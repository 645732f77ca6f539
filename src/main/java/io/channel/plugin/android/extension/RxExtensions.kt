package io.channel.plugin.android.extension

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.BinderController
import com.dordavel.channel.plugin.android.bind.SubscriptionBinder
import com.dordavel.channel.plugin.android.network.ApiCaller
import com.dordavel.rx.Observable
import com.dordavel.rx.Subscription

/**
 * Each helper wraps the observable in a new ApiCaller, so chain further handlers on the returned
 * ApiCaller rather than calling these again on the same observable.
 */
internal fun <T> Observable<T>.call(callFunc: ApiCaller.SuccessFunction<T>): ApiCaller<T> {
    return ApiCaller(this).call(callFunc)
}

internal fun <T> Observable<T>.onComplete(onCompleteFunc: ApiCaller.CompleteFunction): ApiCaller<T> {
    return ApiCaller(this).onComplete(onCompleteFunc)
}

internal fun <T> Observable<T>.onError(onErrorFunc: ApiCaller.ErrorFunction): ApiCaller<T> {
    return ApiCaller(this).onError(onErrorFunc)
}

/**
 * The subscription's lifetime follows the given controller.
 */
internal fun Subscription.bind(controller: BinderController) {
    SubscriptionBinder(this).bind(controller)
}

/**
 * Same as the single-argument bind, but passes the BindAction through to the binder.
 */
internal fun Subscription.bind(controller: BinderController, action: BindAction) {
    SubscriptionBinder(this).bind(controller, action)
}
