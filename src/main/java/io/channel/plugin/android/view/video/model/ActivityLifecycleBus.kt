/*
 * Pairs an activity lifecycle state with the hash code of the activity it describes.
 */
package io.channel.plugin.android.view.video.model

internal data class ActivityLifecycleBus(
    val state: ActivityLifecycleState,
    val activityHashCode: Int,
)
