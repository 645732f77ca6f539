package com.dordavel.channel.plugin.android.bind;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BinderCollection {

  private final List<Binder> binders = new ArrayList<>();
  private final Map<BindAction, Binder> actionBinders = new EnumMap<>(BindAction.class);

  public synchronized void add(Binder binder, @Nullable BindAction action) {
    if (action == null) {
      binders.add(binder);
    } else {
      Binder old = actionBinders.put(action, binder);
      if (old != null && old != binder) {
        old.unbind();
      }
    }
  }

  public synchronized void unbind(BindAction action) {
    Binder binder = actionBinders.remove(action);
    if (binder != null) {
      binder.unbind();
    }
  }

  public synchronized boolean isRunning(BindAction action) {
    Binder binder = actionBinders.get(action);
    return binder != null && binder.isRunning();
  }

  public synchronized void unbindAll() {
    for (Binder binder : binders) {
      binder.unbind();
    }
    for (Binder binder : actionBinders.values()) {
      binder.unbind();
    }
    binders.clear();
    actionBinders.clear();
  }
}
