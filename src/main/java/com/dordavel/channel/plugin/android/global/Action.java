/*
 * A process-wide action bus plus two static registries of subscriptions, both keyed by action
 * type. apiSubscribe subscribes an API observable and files the subscription under its run type
 * and under each of its cancel types. invoke unsubscribes and forgets whatever the cancel registry
 * holds for the invoked type, then publishes that type on the bus. isRunning reads the run
 * registry. Both maps are touched only while holding the class lock.
 */
package com.dordavel.channel.plugin.android.global;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.subjects.PublishSubject;
import com.dordavel.rx.subjects.SerializedSubject;
import com.dordavel.rx.subjects.Subject;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The plug-in's action bus, and the calls running under an action type: invoking an action cancels the calls
 * that named it among their cancel types.
 */
public class Action {

  /**
   * Serialized so that invoke may be called from several threads. As a publish subject, it gives
   * each observer only the types invoked after it subscribed.
   */
  private static final Subject<ActionType, ActionType> bus = new SerializedSubject<>(PublishSubject.create());
  private static final Map<ActionType, Set<Subscription>> running = new EnumMap<>(ActionType.class);
  private static final Map<ActionType, Set<Subscription>> cancellable = new EnumMap<>(ActionType.class);

  public static Observable<ActionType> observable() {
    return bus;
  }

  /**
   * The set is removed while holding the lock but unsubscribed after the lock is released. Because
   * the set is removed, a later invoke of the same type cancels only the calls filed since then.
   */
  public static void invoke(ActionType actionType) {
    Set<Subscription> toCancel;
    synchronized (Action.class) {
      toCancel = cancellable.remove(actionType);
    }
    if (toCancel != null) {
      for (Subscription subscription : toCancel) {
        subscription.unsubscribe();
      }
    }
    bus.onNext(actionType);
  }

  public static synchronized boolean isRunning(ActionType actionType) {
    Set<Subscription> subscriptions = running.get(actionType);
    if (subscriptions == null) {
      return false;
    }
    for (Subscription subscription : subscriptions) {
      if (!subscription.isUnsubscribed()) {
        return true;
      }
    }
    return false;
  }

  public static <E> Subscription apiSubscribe(
      Observable<E> observable,
      RestSubscriber<E> subscriber,
      @Nullable ActionType runType,
      @Nullable ActionType[] cancelTypes
  ) {
    Subscription subscription = observable.subscribe(subscriber);
    synchronized (Action.class) {
      if (runType != null) {
        track(running, runType, subscription);
      }
      if (cancelTypes != null) {
        for (ActionType cancelType : cancelTypes) {
          track(cancellable, cancelType, subscription);
        }
      }
    }
    return subscription;
  }

  private static void track(Map<ActionType, Set<Subscription>> map, ActionType type, Subscription subscription) {
    Set<Subscription> subscriptions = map.get(type);
    if (subscriptions == null) {
      subscriptions = new HashSet<>();
      map.put(type, subscriptions);
    }
    // The loop walks a copy so that ended subscriptions can be removed from the real set. Pruning
    // on every add stops a set from piling up calls that have already ended.
    for (Subscription old : new HashSet<>(subscriptions)) {
      if (old.isUnsubscribed()) {
        subscriptions.remove(old);
      }
    }
    subscriptions.add(subscription);
  }
}
