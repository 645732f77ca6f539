/*
 * Ties a callback to three states through one StoreBinder that bind starts and returns. Each rerun
 * reads all three states at that moment and passes them in constructor order, so the function
 * never sees values saved from an earlier run.
 */
package com.dordavel.channel.plugin.android.store.binder;

import com.dordavel.channel.plugin.android.bind.StoreBinder;

import io.channel.plugin.android.store.state.BaseState;

public class Binder3<T1, T2, T3> {
  private final BaseState<T1> state1;
  private final BaseState<T2> state2;
  private final BaseState<T3> state3;

  public Binder3(BaseState<T1> state1, BaseState<T2> state2, BaseState<T3> state3) {
    this.state1 = state1;
    this.state2 = state2;
    this.state3 = state3;
  }

  public StoreBinder bind(Function<T1, T2, T3> function) {
    StoreBinder binder = new StoreBinder(state1, state2, state3) {
      @Override
      public void rerun() {
        function.call(state1.get(), state2.get(), state3.get());
      }
    };
    // Starting here means the caller has nothing left to do but keep the binder.
    binder.start();
    return binder;
  }

  public interface Function<T1, T2, T3> {
    void call(T1 value1, T2 value2, T3 value3);
  }
}
