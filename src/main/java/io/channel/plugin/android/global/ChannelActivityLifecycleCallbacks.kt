package io.channel.plugin.android.global

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dordavel.channel.plugin.android.global.RxBus
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.view.ChannelView
import io.channel.plugin.android.view.video.model.ActivityLifecycleBus
import io.channel.plugin.android.view.video.model.ActivityLifecycleState

/**
 * Registered by ChannelIO.initialize: posts every activity's lifecycle on the RxBus (the video players follow
 * their own activity's), keeps GlobalStore.messengerState (the messenger is open while one of the plug-in's
 * screens is the resumed one) and lays the ChannelView over each host screen that resumes.
 */
internal class ChannelActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        post(activity, ActivityLifecycleState.CREATED)

    override fun onActivityStarted(activity: Activity) = post(activity, ActivityLifecycleState.STARTED)

    override fun onActivityResumed(activity: Activity) {
        // The lifecycle event goes out before messengerState changes.
        post(activity, ActivityLifecycleState.RESUMED)
        // Plug-in screens are exactly the BaseActivity subclasses.
        val isPluginScreen = activity is BaseActivity<*>
        // Set on change only, so going from one host screen to another does not show the popup again.
        if (GlobalStore.get().messengerState.get() != isPluginScreen) {
            GlobalStore.get().messengerState.set(isPluginScreen)
        }
        if (!isPluginScreen) {
            // Runs on every resume of a host screen, including each return from a plug-in screen.
            ChannelView.attachTo(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) = post(activity, ActivityLifecycleState.PAUSED)

    override fun onActivityStopped(activity: Activity) = post(activity, ActivityLifecycleState.STOPPED)

    /**
     * State saving is not posted on the bus.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = post(activity, ActivityLifecycleState.DESTROYED)

    private fun post(activity: Activity, state: ActivityLifecycleState) {
        // The activity is sent as its hashCode, so listeners match events by that number and hold
        // no activity.
        RxBus.post(ActivityLifecycleBus(state, activity.hashCode()))
    }
}
