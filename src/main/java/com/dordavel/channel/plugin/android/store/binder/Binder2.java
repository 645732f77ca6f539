/*
 * Ties a callback to two states through one StoreBinder, started before it is returned. Each rerun
 * reads both states afresh and passes them in constructor order.
 */
package com.dordavel.channel.plugin.android.store.binder;

import com.dordavel.channel.plugin.android.bind.StoreBinder;

import io.channel.plugin.android.store.state.BaseState;

public class Binder2<T1, T2> {
  private final BaseState<T1> state1;
  private final BaseState<T2> state2;

  public Binder2(BaseState<T1> state1, BaseState<T2> state2) {
    this.state1 = state1;
    this.state2 = state2;
  }

  public StoreBinder bind(Function<T1, T2> function) {
    StoreBinder binder = new StoreBinder(state1, state2) {
      @Override
      public void rerun() {
        function.call(state1.get(), state2.get());
      }
    };
    // Started before return, so the caller receives a binder that is already running.
    binder.start();
    return binder;
  }

  public interface Function<T1, T2> {
    void call(T1 value1, T2 value2);
  }
}
