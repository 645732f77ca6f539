/*
 * Base screen that builds its layout from the subclass's ViewBinding type and puts the binding
 * root inside an ActivityFrameView, which carries the navigation bar and progress UI. onCreate
 * turns on edge-to-edge before super.onCreate, recreates the activity on appearance changes, sets
 * the content and then asks the subclass whether to go on. If it returns true, the activity
 * listens to global Actions; if false, it finishes at once. onResume may reconnect the socket, and
 * onDestroy releases the presenter, the subscription and the binders. Every finish overload ends
 * in finish(), which plays an exit animation chosen from outTransition.
 */
package io.channel.plugin.android.base.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.AnimRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.base.ActivityFrameView
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.base.navigation.OnGlobalNavigationButtonClickListener
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.BinderCollection
import com.dordavel.channel.plugin.android.bind.BinderController
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.global.Action
import com.dordavel.channel.plugin.android.selector.SocketSelector
import com.dordavel.channel.plugin.android.util.draw.Display
import com.dordavel.rx.Subscription
import io.channel.plugin.android.base.contract.BaseActivityContract
import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.extension.bind
import io.channel.plugin.android.extension.enableChannelPluginEdgeToEdge
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.AppearanceStore
import io.channel.plugin.android.util.ClassUtils

internal abstract class BaseActivity<T : ViewBinding> : AppCompatActivity(), ViewBinder<T>, BaseActivityContract, BinderController, OnGlobalNavigationButtonClickListener {
    // Resolves the concrete binding type from the generic argument and calls its static inflate(LayoutInflater)
    final override val binding: T by lazy {
        // getGenericClass finds the binding class from this subclass's type argument, and inflate
        // is called as a static method with a null receiver; the !! throws if no ViewBinding
        // argument is found.
        ClassUtils.getGenericClass(javaClass, ViewBinding::class.java)!!
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as T
    }

    private var presenter: BasePresenterContract? = null
    /**
     * Subclasses override this to hand over their presenter, and onDestroy calls release() on
     * whatever it returns.
     */
    open fun getPresenter(): BasePresenterContract? = presenter

    final override val context: Context get() = this

    /**
     * Built on first access, which is the setContentView step in onCreate.
     */
    private val activityFrameView: ActivityFrameView by lazy { ActivityFrameView(context) }

    private val binderCollection: BinderCollection = BinderCollection()

    protected abstract fun onActivityCreate(savedInstanceState: Bundle?): Boolean

    private var actionSubscription: Subscription? = null


    /**
     * Read only by getExitAnimOfFinish; the finish overloads that take a Transition overwrite it
     * first.
     */
    private var outTransition: Transition = Transition.SLIDE_FROM_RIGHT

    override fun onCreate(savedInstanceState: Bundle?) {
        enableChannelPluginEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Each appearance change recreates the whole activity.
        AppearanceStore.get().appearance.attach {
            recreate()
        }.bind(this, BindAction.BIND_APPEARANCE)

        // The screen's own layout becomes the child of the frame view, and the frame view becomes
        // the window content.
        activityFrameView.setContentView(
            binding.root
        )

        setContentView(activityFrameView)

        // If this returns false, the activity never subscribes to Actions and closes with no
        // animation.
        if (onActivityCreate(savedInstanceState)) {
            actionSubscription =
                Action.observable()
                    .subscribe(::handleBaseActions)
        } else {
            finish(Transition.NONE)
        }
    }

    override fun onResume() {
        super.onResume()

        // Connects the socket only when the display is not locked and no connection is up or under
        // way.
        if (
            !Display.isLocked()
            && SocketSelector.isDisconnected()
        ) {
            SocketManager.get().connect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // actionSubscription stays null when onActivityCreate returned false, so the ?. skips it.
        getPresenter()?.release()
        actionSubscription?.unsubscribe()
        binderCollection.unbindAll()
    }

    @JvmOverloads
    protected fun initNavigation(floating: Boolean = false): GlobalNavigation {
        return activityFrameView.getNavigation().apply {
            visibility = View.VISIBLE
            setButtonClickListener(this@BaseActivity)

            enableFloatingNavigation(floating)
            activityFrameView.setFloatingNavigation(floating)
        }
    }

    protected fun getNavigation(): GlobalNavigation {
        return activityFrameView.getNavigation()
    }

    protected fun getString(key: String): String? {
        // Returns null when there is no intent or no extra under that key.
        return intent?.getStringExtra(key)
    }

    // Int.MIN_VALUE marks a missing extra
    protected fun getInt(key: String): Int? {
        // A missing extra makes getIntExtra return MIN_VALUE, which becomes null; a stored value
        // of exactly Int.MIN_VALUE also reads back as null.
        return intent?.getIntExtra(key, Int.MIN_VALUE)?.takeIf { it != Int.MIN_VALUE }
    }

    @Deprecated("Will be removed")
    override fun getBinderCollection(): BinderCollection {
        return binderCollection
    }

    override fun showProgress(message: String?) {
        activityFrameView.showProgress(message)
    }

    override fun showProgress() {
        activityFrameView.showProgress(null)
    }

    override fun hideProgress() {
        activityFrameView.hideProgress()
    }

    open fun setOutTransition(outTransition: Transition) {
        this.outTransition = outTransition
    }

    @AnimRes
    private fun getEnterAnimOfFinish(): Int = R.anim.ch_plugin_idle

    @AnimRes
    private fun getExitAnimOfFinish(): Int {
        // For example, SLIDE_FROM_BOTTOM gives slide_out_bottom, while the default
        // SLIDE_FROM_RIGHT and any other value except NONE fall to slide_out_right.
        return when (outTransition) {
            Transition.NONE -> R.anim.ch_plugin_idle
            Transition.SLIDE_FROM_BOTTOM -> R.anim.ch_plugin_slide_out_bottom
            else -> R.anim.ch_plugin_slide_out_right
        }
    }

    override fun finish() {
        super.finish()
        // Runs right after super.finish() so the animation pair applies to this closing.
        overridePendingTransition(getEnterAnimOfFinish(), getExitAnimOfFinish())
    }

    override fun finish(transition: Transition) {
        // The transition is stored before delegating, because finish() reads outTransition.
        this.outTransition = transition
        finish()
    }

    override fun finish(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    override fun finish(resultCode: Int, transition: Transition) {
        setResult(resultCode)
        this.outTransition = transition
        finish()
    }

    override fun onButtonClick(button: GlobalNavigation.Button?) {
        when (button) {
            // EXIT goes through Action.invoke instead of finishing here, and handleBaseActions
            // then closes this activity with a bottom slide.
            GlobalNavigation.Button.EXIT -> Action.invoke(ActionType.EXIT)
            GlobalNavigation.Button.BACK -> onBackPressed()
            else -> {}
        }
    }

    /**
     * Subclasses that override this should call super to keep EXIT and SHUTDOWN closing the
     * screen; other action types are ignored here.
     */
    protected open fun handleBaseActions(actionType: ActionType) {
        when (actionType) {
            ActionType.EXIT -> finish(Transition.SLIDE_FROM_BOTTOM)
            ActionType.SHUTDOWN -> finish(Transition.NONE)
            else -> {}
        }
    }
}
