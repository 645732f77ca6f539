/*
 * Keeps one lazily created instance per Store subclass in a shared concurrent map, built through
 * that class's no-argument constructor, and lets destroy reset every stored instance at once.
 */
package io.channel.plugin.android.store.base

import java.util.concurrent.ConcurrentHashMap

abstract class Store {
  abstract fun reset()

  companion object {
    private val instances: MutableMap<Class<out Store>, Store> = ConcurrentHashMap()

    @Suppress("UNCHECKED_CAST")
    fun <T : Store> getInstance(clazz: Class<T>): T {
      // Double-checked: the unlocked read skips the lock once a store exists, and the second check
      // inside the lock stops two threads from both creating one.
      if (instances[clazz] == null) {
        synchronized(instances) {
          if (instances[clazz] == null) {
            try {
              val newStore = clazz.newInstance()
              instances[clazz] = newStore
              return newStore
            } catch (e: InstantiationException) {
              e.printStackTrace()
            } catch (e: IllegalAccessException) {
              e.printStackTrace()
            }
          }
        }
      }
      return instances[clazz] as T
    }

    @JvmStatic
    fun destroy() {
      synchronized(instances) {
        for (store in instances.values) {
          store.reset()
        }
      }
    }
  }
}
