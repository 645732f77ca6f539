/*
 * Hosts an embedded YouTube player and maps pause, resume, volume and reset requests onto it. The
 * first setYoutube call does one-time setup: it ties the player view to the context's lifecycle
 * owner, or to DESTROYED events on RxBus when there is none. It then initializes the player with
 * controls off and a listener that drives play state, looping and the progress bar. Every call
 * keys the video by message, web page and video id; a repeated key only pauses or resumes, while a
 * new key drops the old player and loads again. Subclasses choose isRepeat, showProgress and
 * useController.
 */
package io.channel.plugin.android.view.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.dordavel.channel.plugin.android.databinding.ChViewYoutubeVideoBinding
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.util.ContextUtils
import com.dordavel.rx.Subscription

import io.channel.libs.youtube.player.PlayerConstants
import io.channel.libs.youtube.player.YouTubePlayer
import io.channel.libs.youtube.player.listeners.AbstractYouTubePlayerListener
import io.channel.libs.youtube.player.listeners.YouTubePlayerCallback
import io.channel.libs.youtube.player.options.IFramePlayerOptions
import io.channel.libs.youtube.ui.DefaultPlayerUiController
import io.channel.plugin.android.extension.showIf
import io.channel.plugin.android.util.lifecycleOwner
import io.channel.plugin.android.view.video.model.ActivityLifecycleBus
import io.channel.plugin.android.view.video.model.ActivityLifecycleState

/**
 * Video player view for YouTube video.
 *
 */
@SuppressLint("ViewConstructor")
internal abstract class YouTubePlayerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbsVideoView<ChViewYoutubeVideoBinding>(context, attrs, defStyleAttr) {

  /**
   * Set only when the ready callback delivers a player. It is null before that and after reset or
   * a video switch, so every ?. call is then a no-op.
   */
  private var youTubePlayer: YouTubePlayer? = null
  /**
   * The last state reported by the listener; a repeated setYoutube uses it to decide whether to
   * resume.
   */
  private var playState: PlayerConstants.PlayerState? = null
  /**
   * The cover click handler set in init reads this field at click time, so each new video's
   * listener takes effect without re-registering.
   */
  private var onClickCoverListener: (() -> Unit)? = null

  override fun initBinding(): ChViewYoutubeVideoBinding {
    return ChViewYoutubeVideoBinding.inflate(LayoutInflater.from(context), this, true)
  }

  /**
   * Guards the one-time lifecycle hookup and initialize call; reset never clears it.
   */
  private var initialized = false

  init {
    binding.chLayoutYoutubePlayerCover.setOnClickListener {
      onClickCoverListener?.invoke()
    }
  }

  private var lifecycleBinder: Subscription? = null
  open fun setYoutube(
    messageId: String?,
    webPageId: String?,
    videoId: String?,
    activate: Boolean,
    onClickCoverListener: () -> Unit
  ) {
    if (!initialized) {
      initialized = true
      context.lifecycleOwner()?.let { lifecycleOwner ->
        lifecycleOwner.lifecycle.addObserver(binding.chVideoYoutubeVideo)
      } ?: run {
        // Fallback when the context has no lifecycle owner. It unsubscribes itself and releases
        // the player once the activity matched by hash is destroyed.
        lifecycleBinder = RxBus.subscribe { rxEvent ->
          when (rxEvent) {
            is ActivityLifecycleBus -> {
              if (rxEvent.state == ActivityLifecycleState.DESTROYED) {
                val activityHashCode = rxEvent.activityHashCode
                val activity = ContextUtils.getActivity(context)
                if (activityHashCode == (activity?.hashCode() ?: 0)) {
                  lifecycleBinder?.unsubscribe()
                  binding.chVideoYoutubeVideo.release()
                }
              }
            }
          }
        }
      }

      // initialize with options
      binding.chVideoYoutubeVideo.initialize(object : AbstractYouTubePlayerListener() {
        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
          playState = state
          when (state) {
            // PLAYING and BUFFERING both count as active; states other than these, PAUSED and
            // ENDED leave the view unchanged.
            PlayerConstants.PlayerState.PLAYING,
            PlayerConstants.PlayerState.BUFFERING -> {
              changeState(true)
            }
            PlayerConstants.PlayerState.PAUSED -> {
              changeState(false)
            }
            PlayerConstants.PlayerState.ENDED -> {
              if (isRepeat) {
                youTubePlayer.seekTo(0.0f)
                youTubePlayer.play()
              }
            }
            else -> {}
          }
        }

        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
          // Seconds are truncated to whole numbers: a duration of 95.7 gives max 95, and second
          // 12.9 gives progress 12.
          binding.chProgressYoutubePlayer.progress = second.toInt()
          updateDuration(second.toLong())
        }

        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
          binding.chProgressYoutubePlayer.max = duration.toInt()
        }
      }, IFramePlayerOptions.Builder().controls(0).build())
    }

    // Null parts print as "null", so messageId "m1", webPageId null and videoId "abc" give
    // "m1:null:abc".
    val newVideoId = "$messageId:$webPageId:$videoId"
    if (this.videoId != null) {
      if (this.videoId == newVideoId) {
        // For the same key there is no reload. Activating resumes only from PAUSED, and an already
        // playing video is left alone.
        if (activate && playState == PlayerConstants.PlayerState.PAUSED) {
          this.onResumeRequired()
        } else if (!activate) {
          this.onPauseRequired()
        }
        return
      } else {
        // A different key pauses the old player and drops it, so nothing acts on it until the
        // callback supplies a player again.
        youTubePlayer?.pause()
        youTubePlayer = null
      }
    }

    this.videoId = newVideoId
    this.onClickCoverListener = onClickCoverListener

    binding.chProgressYoutubePlayer.showIf(showProgress)
    binding.chVideoYoutubeVideo.apply {
      // The callback may run later and uses the activate and videoId values from this call.
      getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
        override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
          this@YouTubePlayerView.youTubePlayer = youTubePlayer
          if (useController) {
            val defaultPlayerUiController =
              DefaultPlayerUiController(this@apply, youTubePlayer)
            this@apply.setCustomPlayerUi(defaultPlayerUiController.rootView)
          }
          youTubePlayer.apply {
            // Playback always starts muted; sound is changed only through setVolume.
            mute()
            // videoId here is the raw YouTube id parameter, not the combined key stored above.
            if (videoId != null) {
              loadVideo(videoId, resumeDurationSeconds)
            }
            if (activate) {
              play()
            } else {
              pause()
            }
          }
        }
      })
    }
  }

  override fun onPauseRequired() {
    youTubePlayer?.pause()
  }

  override fun onResumeRequired() {
    youTubePlayer?.apply {
      // Resuming seeks to resumeDurationSeconds before playing rather than continuing from the
      // paused position.
      seekTo(resumeDurationSeconds)
      play()
    }
  }

  override fun setVolume(active: Boolean) {
    if (active) {
      youTubePlayer?.unMute()
    } else {
      youTubePlayer?.mute()
    }
  }

  override fun reset() {
    // The next setYoutube skips initialize, because initialized stays true, and waits for a new
    // player from getYouTubePlayerWhenReady.
    super.reset()

    youTubePlayer?.pause()
    youTubePlayer = null
  }
}
