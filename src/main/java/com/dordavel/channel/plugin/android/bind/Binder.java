package com.dordavel.channel.plugin.android.bind;

import androidx.annotation.Nullable;

/**
 * Something that holds on to a resource (a store subscription, a call, a job, a dialog) until it is unbound.
 * Binding it to a controller lets the controller unbind it with the rest, or by its {@link BindAction}.
 */
public abstract class Binder {

  public void bind(BinderControllerInterface controller) {
    bind(controller, null);
  }

  public void bind(BinderControllerInterface controller, @Nullable BindAction action) {
    controller.getBinderCollection().add(this, action);
  }

  /**
   * The base counts as running until a subclass says otherwise.
   */
  public boolean isRunning() {
    return true;
  }

  /**
   * Does nothing by default; subclasses release what they hold.
   */
  public void unbind() {
  }
}
