/*
 * Enum state that ignores a set to the value it already holds.
 */
package io.channel.plugin.android.store.state

class EnumState<E : Enum<E>>(default: E) : State<E>(default, stateDiffChecker = { oldbie, newbie ->
  oldbie != newbie
})
