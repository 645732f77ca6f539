/*
 * Lets a type expose its length as a read-only property.
 */
package io.channel.plugin.android.dsl

interface LengthAware {
    val length: Int
}
