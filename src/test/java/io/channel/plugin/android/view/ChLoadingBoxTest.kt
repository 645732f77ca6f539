/*
 * Checks under Robolectric that ChLoadingBox moves children added to it into its content layer,
 * switches the visible layer for the idle, loading and error states, and picks the error text from
 * a RetrofitException's HTTP status, with a general text for any other throwable. It also checks
 * that the error layer's refresh button runs the refresh listener.
 */
package io.channel.plugin.android.view

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.network.RetrofitException
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChLoadingBoxTest {

  @Test
  fun showsOneLayerPerStateAndAnErrorMessageByHttpStatus() {
    val box = ChLoadingBox(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ChPluginTheme))
    val content = TextView(box.context)
    // One child has layout params and one has none; both are expected inside the content layer
    // rather than directly in the box.
    box.addView(content, FrameLayout.LayoutParams(100, 100))
    val bare = View(box.context)
    box.addView(bare)
    var refreshed = false
    box.onErrorRefreshClickListener = { refreshed = true }
    val message = box.findViewById<TextView>(R.id.ch_textChannelError)!!

    var idleValue: String? = null
    // The idle state's value is handed to the callback passed with it, so idleValue records what
    // the box gave back.
    box.setState(IdleState("ready")) { idleValue = it }
    assertEquals("ready", idleValue)
    assertEquals(box.binding.chLayoutLoadingBoxContent, content.parent)
    assertEquals(box.binding.chLayoutLoadingBoxContent, bare.parent)
    assertEquals(View.VISIBLE, box.binding.chLayoutLoadingBoxContent.visibility)
    assertEquals(View.GONE, box.binding.chLayoutLoadingBoxProgress.visibility)

    box.setState(LoadingState)
    assertEquals(View.GONE, box.binding.chLayoutLoadingBoxContent.visibility)
    assertEquals(View.VISIBLE, box.binding.chLayoutLoadingBoxProgress.visibility)

    box.setState(ErrorState(RetrofitException("down", 503, null, null)))
    assertEquals(View.VISIBLE, box.binding.chLayoutLoadingBoxError.visibility)
    assertEquals(View.GONE, box.binding.chLayoutLoadingBoxProgress.visibility)
    assertEquals("The service is unavailable for a moment. Please try again later.", message.text.toString())
    // The error layer stays in place while the text changes: 403 replaces the 503 text, and a
    // plain exception falls back to the general text.
    box.setState(ErrorState(RetrofitException("no", 403, null, null)))
    assertEquals("This chat is not available right now.", message.text.toString())
    box.setState(ErrorState(IllegalStateException()))
    assertEquals("Something went wrong. Please try again.", message.text.toString())

    box.findViewById<View>(R.id.ch_buttonChannelErrorRefresh)!!.performClick()
    assertTrue(refreshed)
  }
}
