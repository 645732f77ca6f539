/*
 * A Boolean State that must be given its initial value.
 */
package io.channel.plugin.android.store.state

class BooleanState(default: Boolean) : State<Boolean>(default)
