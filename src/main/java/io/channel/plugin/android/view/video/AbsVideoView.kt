package io.channel.plugin.android.view.video

import android.content.Context
import android.util.AttributeSet
import androidx.viewbinding.ViewBinding
import io.channel.plugin.android.base.view.BaseView

/**
 * Base of the in-message video players: the video shown (a key of message, page and video ids), whether it plays,
 * and where to resume it: the last position heard, else the one the subclass keeps for the video.
 */
internal abstract class AbsVideoView<T : ViewBinding> @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseView<T>(context, attrs, defStyleAttr) {

  /**
   * Setting a new key does not clear latestSeconds; only reset does.
   */
  var videoId: String? = null

  var isPlaying: Boolean = false
    private set

  private var latestSeconds: Long? = null

  /**
   * Falls back from the last position heard, to the subclass's stored position for the key, to 0.
   * With no key and nothing heard, the result is 0.
   */
  val resumeDurationSeconds: Float
    get() = (latestSeconds ?: videoId?.let(::onLatestTimeRequired) ?: 0L).toFloat()

  abstract val isRepeat: Boolean
  abstract val showProgress: Boolean
  abstract val useController: Boolean

  /**
   * The position, in seconds, to start the video of the key at.
   */
  abstract fun onLatestTimeRequired(videoId: String): Long

  abstract fun onPauseRequired()
  abstract fun onResumeRequired()
  abstract fun setVolume(active: Boolean)

  protected fun changeState(playing: Boolean) {
    isPlaying = playing
  }

  protected fun updateDuration(seconds: Long) {
    latestSeconds = seconds
  }

  open fun reset() {
    videoId = null
    isPlaying = false
    // Clearing latestSeconds makes the next video ask the subclass again instead of reusing the
    // old position.
    latestSeconds = null
  }
}
