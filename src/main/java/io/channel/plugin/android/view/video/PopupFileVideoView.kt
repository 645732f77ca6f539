/*
 * Plays an in-message video file in a platform VideoView: setVideo sets the source only when the
 * message and file key changes and then starts or pauses it, while the player handed over on
 * preparation is kept to apply looping and volume. Volume is remembered in volumeOn, so a choice
 * made before preparation takes effect once the player is ready.
 */
package io.channel.plugin.android.view.video

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewPopupFileVideoBinding
import com.dordavel.channel.plugin.android.model.rest.File

/**
 * Popup view for an in-message video file, on the platform's video view: loops, starts muted, plays while
 * activated.
 */
@SuppressLint("ViewConstructor")
internal class PopupFileVideoView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbsVideoView<ChViewPopupFileVideoBinding>(context, attrs, defStyleAttr) {

  /**
   * Null until the video view has prepared a source, and again after reset.
   */
  private var mediaPlayer: MediaPlayer? = null
  private var volumeOn = false

  override fun initBinding(): ChViewPopupFileVideoBinding {
    return ChViewPopupFileVideoBinding.inflate(LayoutInflater.from(context), this, true)
  }

  init {
    // Runs on each preparation, so looping and the remembered volume are applied to every new
    // source.
    binding.chVideoPopupFileVideo.setOnPreparedListener { player ->
      mediaPlayer = player
      player.isLooping = isRepeat
      // volumeOn starts false, so a fresh video is muted until setVolume(true).
      setVolume(volumeOn)
    }
  }

  override fun onLatestTimeRequired(videoId: String) = 0L

  override val isRepeat: Boolean
    get() = true

  override val showProgress: Boolean
    get() = false

  override val useController: Boolean
    get() = false

  fun setVideo(messageId: String?, file: File, activate: Boolean, hideCloseDialog: () -> Unit) {
    binding.chVideoPopupFileVideo.setOnClickListener { hideCloseDialog() }
    // Key of message and file id; a null messageId gives "null:" followed by the file id.
    val newVideoId = "$messageId:${file.id}"
    // The same key keeps the source, so playback continues from where it is; a null url changes
    // the key but not the source.
    if (videoId != newVideoId) {
      videoId = newVideoId
      file.url?.let { binding.chVideoPopupFileVideo.setVideoURI(Uri.parse(it)) }
    }
    // Start or pause runs on every call, even when the source did not change.
    if (activate) onResumeRequired() else onPauseRequired()
  }

  override fun onPauseRequired() {
    binding.chVideoPopupFileVideo.pause()
    changeState(false)
  }

  override fun onResumeRequired() {
    binding.chVideoPopupFileVideo.start()
    changeState(true)
  }

  override fun setVolume(active: Boolean) {
    volumeOn = active
    val volume = if (active) 1f else 0f
    // Before preparation mediaPlayer is null and nothing changes now; the prepared listener
    // applies volumeOn later.
    mediaPlayer?.setVolume(volume, volume)
  }

  override fun reset() {
    super.reset()
    // super.reset clears the key, so the next setVideo loads the source again, even the same one.
    binding.chVideoPopupFileVideo.stopPlayback()
    mediaPlayer = null
  }
}
