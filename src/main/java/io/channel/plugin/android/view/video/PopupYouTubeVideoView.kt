/*
 * Configures the YouTube player for popups: the video loops when it ends, the progress bar is
 * shown, no default controller is attached, and onLatestTimeRequired gives 0 for every video.
 */
package io.channel.plugin.android.view.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet

/**
 * Popup view for in-message YouTube video
 *
 */
@SuppressLint("ViewConstructor")
internal class PopupYouTubeVideoView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : YouTubePlayerView(context, attrs, defStyleAttr) {

  override fun onLatestTimeRequired(videoId: String) = 0L

  override val isRepeat: Boolean
    get() = true

  override val showProgress: Boolean
    get() = true

  override val useController: Boolean
    get() = false
}
