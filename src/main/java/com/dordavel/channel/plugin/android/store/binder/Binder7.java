/*
 * Ties a callback to seven states through one StoreBinder. bind hands all seven states to the
 * binder, starts it and returns it. Each rerun reads every state at that moment and passes the
 * seven values in constructor order.
 */
package com.dordavel.channel.plugin.android.store.binder;

import com.dordavel.channel.plugin.android.bind.StoreBinder;

import io.channel.plugin.android.store.state.BaseState;

public class Binder7<T1, T2, T3, T4, T5, T6, T7> {
  private final BaseState<T1> state1;
  private final BaseState<T2> state2;
  private final BaseState<T3> state3;
  private final BaseState<T4> state4;
  private final BaseState<T5> state5;
  private final BaseState<T6> state6;
  private final BaseState<T7> state7;

  /**
   * The constructor only stores the states; nothing is watched until bind is called.
   */
  public Binder7(BaseState<T1> state1, BaseState<T2> state2, BaseState<T3> state3, BaseState<T4> state4, BaseState<T5> state5, BaseState<T6> state6, BaseState<T7> state7) {
    this.state1 = state1;
    this.state2 = state2;
    this.state3 = state3;
    this.state4 = state4;
    this.state5 = state5;
    this.state6 = state6;
    this.state7 = state7;
  }

  public StoreBinder bind(Function<T1, T2, T3, T4, T5, T6, T7> function) {
    // All seven states are given to the binder, and the same states are read in rerun.
    StoreBinder binder = new StoreBinder(state1, state2, state3, state4, state5, state6, state7) {
      @Override
      public void rerun() {
        // Values are read at each run, not kept from the call to bind.
        function.call(state1.get(), state2.get(), state3.get(), state4.get(), state5.get(), state6.get(), state7.get());
      }
    };
    // Started before return, so the caller receives a binder that is already running.
    binder.start();
    return binder;
  }

  public interface Function<T1, T2, T3, T4, T5, T6, T7> {
    void call(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5, T6 value6, T7 value7);
  }
}
