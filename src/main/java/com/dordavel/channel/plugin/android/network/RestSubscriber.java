/*
 * Subscriber that passes each emitted item to onSuccess and logs an error's message; subclasses
 * override onSuccess, and completion does nothing.
 */
package com.dordavel.channel.plugin.android.network;

import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.rx.Subscriber;

public class RestSubscriber<E> extends Subscriber<E> {

  @Override
  public void onCompleted() {
  }

  @Override
  public void onError(Throwable e) {
    L.e(e.getMessage());
  }

  @Override
  public void onNext(E e) {
    onSuccess(e);
  }

  public void onSuccess(E e) {
  }
}
