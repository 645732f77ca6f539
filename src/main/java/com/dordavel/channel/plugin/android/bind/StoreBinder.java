package com.dordavel.channel.plugin.android.bind;

import com.dordavel.rx.Subscription;

import io.channel.plugin.android.store.state.BaseState;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its block once when it is made and again whenever one of its states posts, until it is unbound.
 */
public abstract class StoreBinder extends Binder {

  private final List<Subscription> subscriptions = new ArrayList<>();
  private final BaseState<?>[] states;

  protected StoreBinder(BaseState<?>... states) {
    this.states = states;
  }

  /**
   * Subscribes before the first run, so a post during that run still triggers another.
   */
  public void start() {
    for (BaseState<?> state : states) {
      subscriptions.add(state.attach(it -> rerun()));
    }
    rerun();
  }

  /**
   * Runs the block again with the states' current values.
   */
  public abstract void rerun();

  @Override
  public void unbind() {
    for (Subscription subscription : subscriptions) {
      subscription.unsubscribe();
    }
    // Cleared so a later start begins with no old subscriptions.
    subscriptions.clear();
  }
}
