/*
 * Base for observable store values: subclasses call post after a change, which pushes the current
 * get() value to every attached action on the Android main thread; values posted before attach are
 * not replayed.
 */
package io.channel.plugin.android.store.state

import com.dordavel.rx.Subscription
import com.dordavel.rx.android.schedulers.AndroidSchedulers
import com.dordavel.rx.functions.Action1
import com.dordavel.rx.subjects.PublishSubject

abstract class BaseState<E> {
  private val publishSubject = PublishSubject.create<E>()

  fun attach(action: Action1<E>): Subscription {
    return publishSubject
      .onBackpressureBuffer()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(action)
  }

  protected fun post() {
    publishSubject.onNext(get())
  }

  abstract fun get(): E

  abstract fun reset()
}
