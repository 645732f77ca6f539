/*
 * Ties a callback to one state: bind creates a StoreBinder over that state, starts it, and returns
 * it to the caller. Each rerun calls the function with the value the state holds at that moment.
 */
package com.dordavel.channel.plugin.android.store.binder;

import com.dordavel.channel.plugin.android.bind.StoreBinder;

import io.channel.plugin.android.store.state.BaseState;

public class Binder1<T1> {
  private final BaseState<T1> state1;

  public Binder1(BaseState<T1> state1) {
    this.state1 = state1;
  }

  public StoreBinder bind(Function<T1> function) {
    StoreBinder binder = new StoreBinder(state1) {
      @Override
      public void rerun() {
        function.call(state1.get());
      }
    };
    binder.start();
    return binder;
  }

  public interface Function<T1> {
    void call(T1 value1);
  }
}
