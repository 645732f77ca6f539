/*
 * Keyed state that derives each value's key through the callback and skips values whose key is
 * null; merges decide replacements through canUpdate, which subclasses override and which set
 * bypasses.
 */
package io.channel.plugin.android.store.state

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

open class MapState<K, V>(private val callback: ((V) -> K?)? = null) : BaseState<Map<K, V>>() {
  private var map: ConcurrentHashMap<K, V> = ConcurrentHashMap()

  /**
   * Ends with the map holding only this collection's keyed values, and every earlier entry is
   * dropped whatever canUpdate says; a null collection changes nothing and posts nothing.
   */
  fun set(collection: Collection<V>?) {
    if (collection != null) {
      val oldKeySet = map.keys
      for (value in collection) {
        val key = callback?.invoke(value)
        if (key != null) {
          oldKeySet.remove(key)
        }
      }

      for (key in oldKeySet) {
        map.remove(key)
      }

      addOperation(collection, true)
      post()
    }
  }

  fun add(collection: Collection<V>?) {
    if (collection != null) {
      addOperation(collection, false)
      post()
    }
  }

  private fun addOperation(collection: Collection<V>, set: Boolean) {
    // Values are gathered first, then written with one putAll; within one collection a later value
    // with the same key overwrites an earlier one, because canUpdate only checks the stored entry.
    val addMap = HashMap<K, V>()
    for (value in collection) {
      val key = callback?.invoke(value)
      if (key != null) {
        val oldbie = get(key)
        if (oldbie == null || set || canUpdate(oldbie, value)) {
          addMap[key] = value
        }
      }
    }
    map.putAll(addMap)
  }

  fun upsert(value: V?): Boolean {
    if (value != null) {
      val key = callback?.invoke(value)
      val oldbie = get(key)
      if (key != null && (oldbie == null || canUpdate(oldbie, value))) {
        map[key] = value
        post()
        return true
      }
    }
    return false
  }

  /**
   * Posts whenever the key is non-null, even if nothing was stored under it, unlike removeByKey.
   */
  fun remove(value: V?): V? {
    if (value != null) {
      val key = callback?.invoke(value)
      if (key != null) {
        val removedValue = map.remove(key)
        post()
        return removedValue
      }
    }
    return null
  }

  fun removeByKey(key: K?) {
    if (key != null) {
      map.remove(key)?.let {
        post()
      }
    }
  }

  fun clear() {
    map.clear()
    post()
  }

  override fun get(): Map<K, V> {
    return map
  }

  operator fun get(key: K?): V? {
    return if (key != null && map.containsKey(key)) map[key] else null
  }

  override fun reset() {
    map.clear()
  }

  protected open fun canUpdate(oldbie: V, newbie: V): Boolean {
    return true
  }
}
