/*
 * Minimal presenter contract: release() is the only teardown call every presenter exposes.
 */
package io.channel.plugin.android.base.contract

internal interface BasePresenterContract {
    fun release()
}
