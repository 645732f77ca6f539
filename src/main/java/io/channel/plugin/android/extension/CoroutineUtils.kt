package io.channel.plugin.android.extension

import com.dordavel.rx.Emitter
import com.dordavel.rx.Observable
import com.dordavel.rx.Single
import com.dordavel.rx.subscriptions.Subscriptions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine 확장함수 Util 함수 모음
 */

suspend inline fun <R> runSuspendCatching(block: suspend () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrow the thrown CancellationException before it can be caught as a Throwable.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

/**
 * A CancellationException held in the result is rethrown rather than passed to action, so
 * cancellation keeps propagating; the original result is always returned.
 */
inline fun <T> Result<T>.onSuspendFailure(action: (Throwable) -> Unit): Result<T> =
    exceptionOrNull()?.let { throwable ->
        when (throwable) {
            is CancellationException -> throw throwable
            else -> action(throwable)
        }
    }.let { this }

/**
 * 코루틴을 RxJava의 Single로 반환하는 확장함수
 * @param T 반환하는 타입
 * @param coroutineScope 코루틴 실행 범위 (보통 Activity에서 this, Fragment에서 viewLifecycleScope 로 사용)
 * @param block 반환할 결과를 가진 suspend 함수
 * @return 반환할 타입 T를 반환하는 Single 객체, Single은 onSuccess와 onError를 가지고 있음
 */
fun<T> suspendToSingle(coroutineScope: CoroutineScope, block: suspend () -> T)
        = Single.create<T> { subscriber ->
    val job = coroutineScope.launch {
        // Cancellation is rethrown instead of reported, so a cancelled job never calls onError.
        runSuspendCatching {
            val response = block.invoke()
            // The subscriber may have unsubscribed while block was suspended; emitting then is
            // skipped.
            if (!subscriber.isUnsubscribed) {
                subscriber.onSuccess(response)
            }
        }.onSuspendFailure {
            if (!subscriber.isUnsubscribed) {
                subscriber.onError(it)
            }
        }
    }

    // Unsubscribing from the Single cancels the launched job, so the block stops when nobody is
    // listening.
    subscriber.add(Subscriptions.create { job.cancel() })
}

/**
 * 코루틴을 RxJava의 Observable로 반환하는 확장함수
 * @param T 반환하는 타입
 * @param coroutineScope 코루틴 실행 범위 (보통 Activity에서 this, Fragment에서 viewLifecycleScope 로 사용)
 * @param backpressureMode 반환할 결과를 즉시 전달할 것인지 (또는 유실시킬 것인지) 모드 설정
 * @param block 반환할 결과를 가진 suspend 함수
 * @return 반환할 타입 T를 반환하는 Observable 객체, Single(하나의 결과값)과 달리 Observable은 Flowable(data가 계속 들어오는 형태로 출력) 처럼 동작함
 *         onNext와 onError, onCompleted를 가지고 있음
 */
fun <T> suspendToObservable(
    coroutineScope: CoroutineScope,
    backpressureMode: Emitter.BackpressureMode = Emitter.BackpressureMode.BUFFER,
    block: suspend () -> T
) = Observable.create({ emitter ->
    val job = coroutineScope.launch {
        // Exactly one value is emitted, then completion; backpressureMode only governs that single
        // onNext.
        runSuspendCatching {
            val response = block.invoke()
            emitter.onNext(response)
            emitter.onCompleted()
        }.onSuspendFailure {
            emitter.onError(it)
        }
    }

    // Disposing the Observable cancels the job; cancellation is not delivered as onError.
    emitter.setCancellation { job.cancel() }
}, backpressureMode)
