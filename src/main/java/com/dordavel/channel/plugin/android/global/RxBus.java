/*
 * A process-wide event bus: any thread can post any object, and each subscriber sees only the
 * events posted after it subscribed. bind hands the resulting subscription to SubscriptionBinder,
 * which ties it to a controller.
 */
package com.dordavel.channel.plugin.android.global;

import com.dordavel.channel.plugin.android.bind.BindAction;
import com.dordavel.channel.plugin.android.bind.BinderController;
import com.dordavel.channel.plugin.android.bind.SubscriptionBinder;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.functions.Action1;
import com.dordavel.rx.subjects.PublishSubject;
import com.dordavel.rx.subjects.SerializedSubject;
import com.dordavel.rx.subjects.Subject;

/**
 * Events from the socket and the screens, delivered on the main thread.
 */
public class RxBus {

  /**
   * Serialized so that posts from different threads reach subscribers one at a time.
   */
  private static final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

  public static void post(Object event) {
    bus.onNext(event);
  }

  public static Subscription subscribe(Action1<Object> action) {
    // Buffers events the main thread hasn't taken yet, instead of failing with a backpressure
    // error.
    return bus.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(action);
  }

  public static void bind(Action1<Object> action, BinderController controller, BindAction bindAction) {
    new SubscriptionBinder(subscribe(action)).bind(controller, bindAction);
  }
}
