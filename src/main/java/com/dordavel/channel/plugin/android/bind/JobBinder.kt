/*
 * Binds a coroutine Job: it counts as running while active and is cancelled on unbind.
 */
package com.dordavel.channel.plugin.android.bind

import kotlinx.coroutines.Job

class JobBinder(private val job: Job) : Binder() {

  override fun isRunning(): Boolean = job.isActive

  override fun unbind() {
    job.cancel()
  }
}
