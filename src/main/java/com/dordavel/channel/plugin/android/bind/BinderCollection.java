package com.dordavel.channel.plugin.android.bind;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every method locks on the collection, so adds and unbinds from several threads do not
 * interleave.
 */
public class BinderCollection {

  private final List<Binder> binders = new ArrayList<>();
  private final Map<BindAction, List<Binder>> actionBinders = new EnumMap<>(BindAction.class);

  /**
   * Under an action, a binder takes the place of an older one of the same kind (a sheet shown again, a fetch
   * started again, a view bound again); binders of other kinds share the action.
   */
  public synchronized void add(Binder binder, @Nullable BindAction action) {
    // Binders without a key are never replaced and go only in unbindAll.
    if (action == null) {
      binders.add(binder);
      return;
    }
    List<Binder> bound = actionBinders.computeIfAbsent(action, key -> new ArrayList<>());
    for (Iterator<Binder> iterator = bound.iterator(); iterator.hasNext(); ) {
      Binder old = iterator.next();
      // The same instance bound again stays; only another binder of its class is dropped and
      // unbound.
      if (old != binder && old.getClass() == binder.getClass()) {
        iterator.remove();
        old.unbind();
      }
    }
    // Keeps a binder bound twice under one key from being listed, and so unbound, twice.
    if (!bound.contains(binder)) {
      bound.add(binder);
    }
  }

  public synchronized void unbind(BindAction action) {
    // The key is removed, so a later add starts a fresh list.
    List<Binder> bound = actionBinders.remove(action);
    if (bound != null) {
      for (Binder binder : bound) {
        binder.unbind();
      }
    }
  }

  public synchronized boolean isRunning(BindAction action) {
    // A key with nothing bound is not running.
    for (Binder binder : actionBinders.getOrDefault(action, Collections.emptyList())) {
      if (binder.isRunning()) {
        return true;
      }
    }
    return false;
  }

  public synchronized void unbindAll() {
    for (Binder binder : binders) {
      binder.unbind();
    }
    for (List<Binder> bound : actionBinders.values()) {
      for (Binder binder : bound) {
        binder.unbind();
      }
    }
    // Emptied after unbinding, so a later unbindAll does not unbind these binders again.
    binders.clear();
    actionBinders.clear();
  }
}
