/*
 * Key-value state over a concurrent map; only set notifies subscribers, while put, clear and reset
 * change the map without notifying.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.ConcurrentHashMap

class KeyMapState<K, V>: BaseState<Map<K, V>>() {
  private val map: ConcurrentHashMap<K, V> = ConcurrentHashMap()

  fun set(map: Map<K, V>) {
    this.map.clear()
    this.map.putAll(map)
    post()
  }

  /**
   * A null key reads as absent, because a ConcurrentHashMap lookup cannot take null.
   */
  fun get(key: K?): V? {
    return if (key != null) {
      map[key]
    } else {
      null
    }
  }

  fun put(key: K, value: V) {
    if (key != null) {
      map[key] = value
    }
  }

  fun clear(key: K) {
    if (key != null) {
      map.remove(key)
    }
  }

  override fun get(): Map<K, V> {
    return map
  }

  override fun reset() {
    map.clear()
  }
}
