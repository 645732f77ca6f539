/*
 * Gives binders the collection they add themselves to when bound.
 */
package com.dordavel.channel.plugin.android.bind

interface BinderControllerInterface {
  fun getBinderCollection(): BinderCollection
}
