package io.channel.plugin.android.store.state

import java.util.concurrent.atomic.AtomicReference

open class State<E>(private val defaultValue: E) : BaseState<E>() {
  private val data = AtomicReference(defaultValue)
  private var callback: ((E, E) -> Boolean)? = null

  constructor(defaultValue: E, callback: (E, E) -> Boolean) : this(defaultValue) {
    this.callback = callback
  }

  fun set(data: E) {
    set(data, true)
  }

  fun set(data: E, notify: Boolean) {
    // A rejecting callback leaves the value unchanged and posts nothing; without a callback every
    // value is accepted.
    val check = callback?.invoke(this.data.get(), data) ?: true
    if (check) {
      this.data.set(data)
      if (notify) {
        post()
      }
    }
  }

  override fun get(): E {
    return data.get()
  }

  override fun reset() {
    // Resets silently; subscribers are not notified.
    data.set(defaultValue)
  }
}
