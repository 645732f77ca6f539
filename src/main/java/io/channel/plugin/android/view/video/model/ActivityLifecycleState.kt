/*
 * Lifecycle states an activity can report, listed from creation through destruction.
 */
package io.channel.plugin.android.view.video.model

internal enum class ActivityLifecycleState {
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
