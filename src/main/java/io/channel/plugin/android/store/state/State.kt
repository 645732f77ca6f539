/*
 * Single-value state in an atomic reference that starts at, and resets to, the default value.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.atomic.AtomicReference

open class State<E>(
  private val defaultValue: E? = null,
  private val stateDiffChecker: ((E?, E?) -> Boolean)? = null
) : BaseState<E>() {
  private val data = AtomicReference(defaultValue)

  fun set(data: E?) {
    set(data, true)
  }

  fun set(data: E?, notify: Boolean) {
    // Without a checker every set is stored; a value the checker rejects is dropped and nothing is
    // posted.
    val check = stateDiffChecker?.invoke(this.data.get(), data) ?: true
    if (check) {
      this.data.set(data)
      if (notify) {
        post()
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun get(): E {
    return data.get() as E
  }

  override fun reset() {
    data.set(defaultValue)
  }
}
