/*
 * Holds a thread-safe queue of items; addAll appends and set replaces the contents, and both
 * notify subscribers, while reset empties the queue without notifying.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.ConcurrentLinkedQueue

class CollectionState<E>: BaseState<Collection<E>>() {
  private val list = ConcurrentLinkedQueue<E>()

  fun addAll(list: Collection<E>) {
    this.list.addAll(list)
    post()
  }

  fun set(list: Collection<E>) {
    this.list.clear()
    this.list.addAll(list)
    post()
  }

  override fun get(): Collection<E> {
    return list
  }

  override fun reset() {
    list.clear()
  }
}
