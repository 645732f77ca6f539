/*
 * Default methods forwarding unbindAll, unbind by action and isRunning to the implementer's
 * BinderCollection.
 */
package com.dordavel.channel.plugin.android.bind

interface BinderController : BinderControllerInterface {

  fun unbindAll() {
    getBinderCollection().unbindAll()
  }

  fun unbind(action: BindAction) {
    getBinderCollection().unbind(action)
  }

  fun isRunning(action: BindAction): Boolean = getBinderCollection().isRunning(action)
}
