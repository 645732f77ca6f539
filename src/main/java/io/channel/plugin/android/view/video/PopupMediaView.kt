/*
 * Shows one piece of previewable media inside a popup by choosing among three child views: a video
 * player, a YouTube player and an image. A File goes to the video player or the image, and a
 * WebPage from publisher "YouTube" with a parsable video id goes to the YouTube player. Any other
 * WebPage falls back to its preview image. When activate is true, bind also subscribes to activity
 * lifecycle events on RxBus so both players are asked to resume when the hosting activity resumes.
 * bind itself never hides a child view; only reset hides them, so reset is what clears the
 * previous media.
 */
package io.channel.plugin.android.view.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChViewPopUpMediaBinding
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.Previewable
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.WebPage
import com.dordavel.channel.plugin.android.util.ContextUtils

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.extension.bind
import io.channel.plugin.android.extension.showIf
import io.channel.plugin.android.util.UrlUtils
import io.channel.plugin.android.view.video.model.ActivityLifecycleBus
import io.channel.plugin.android.view.video.model.ActivityLifecycleState

/**
 * Popup view for in-message media
 *
 */
@SuppressLint("ViewConstructor")
internal class PopupMediaView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseView<ChViewPopUpMediaBinding>(context, attrs, defStyleAttr) {

  /**
   * Passing true attaches the inflated layout to this view as its child.
   */
  override fun initBinding(): ChViewPopUpMediaBinding {
    return ChViewPopUpMediaBinding.inflate(LayoutInflater.from(context), this, true)
  }

  fun bind(
    messageId: String?,
    previewableMedia: Previewable,
    activate: Boolean,
    volumeOn: Boolean,
    listener: () -> Unit
  ) {
    // Binding or unbinding under the same action key keeps at most the one lifecycle subscription
    // tied to this activate flag.
    if (activate) {
      this.bindActivityLifecycle()
    } else {
      this.unbind(action = BindAction.BIND_ACTIVITY_LIFECYCLE)
    }

    // A File that is neither video nor image leaves every child as it was.
    when (previewableMedia) {
      is File -> {
        when {
          previewableMedia.isVideo -> {
            binding.chLayoutPopupMediaVideo.showIf(true)
            binding.chExoPlayerPopupMedia.showIf(true)
            binding.chExoPlayerPopupMedia.setVideo(
              messageId = messageId,
              file = previewableMedia,
              activate = activate,
              hideCloseDialog = listener
            )
            binding.chExoPlayerPopupMedia.setVolume(volumeOn)
          }
          previewableMedia.isImage -> {
            this.setImage(previewableMedia, listener)
          }
        }
      }
      is WebPage -> {
        val videoId = UrlUtils.getYouTubeVideoId(previewableMedia.url)
        // Both checks are needed, so a YouTube URL from another publisher, or a YouTube page whose
        // id cannot be parsed, shows the preview image instead.
        if (videoId != null && previewableMedia.publisher == "YouTube") {
          binding.chLayoutPopupMediaVideo.showIf(true)
          binding.chYouTubePopupMedia.showIf(true)
          binding.chYouTubePopupMedia.setYoutube(messageId, previewableMedia.id, videoId, activate, listener)
          binding.chYouTubePopupMedia.setVolume(volumeOn)
        } else {
          // previewUrl may be null, in which case the URL overload returns without showing
          // anything.
          this.setImage(previewableMedia.previewUrl, listener)
        }
      }
    }
  }

  private fun bindActivityLifecycle() {
    RxBus.subscribe { rxEvent ->
      when (rxEvent) {
        is ActivityLifecycleBus -> {
          // Resume events from any other activity are ignored. If no activity is found, the hash
          // falls back to 0, so only an event carrying 0 would match.
          if (rxEvent.state == ActivityLifecycleState.RESUMED) {
            val activityHashCode = rxEvent.activityHashCode

            val activity = ContextUtils.getActivity(context)
            if (activityHashCode == (activity?.hashCode() ?: 0)) {
              // Both players are called regardless of which one is visible.
              binding.chExoPlayerPopupMedia.onResumeRequired()
              binding.chYouTubePopupMedia.onResumeRequired()
            }
          }
        }
      }
    }.bind(this, action = BindAction.BIND_ACTIVITY_LIFECYCLE)
  }

  /**
   * The URL overload defaults to CENTER_CROP scaling.
   */
  private fun setImage(url: String?, listener: () -> Unit) {
    setImage(url, ImageView.ScaleType.CENTER_CROP, listener)
  }

  private fun setImage(url: String?, scaleType: ImageView.ScaleType, listener: () -> Unit) {
    // A null URL leaves the image hidden and sets no click listener.
    url ?: return

    binding.chImagePopupMedia.showIf(true)
    binding.chImagePopupMedia.scaleType = scaleType
    binding.chImagePopupMedia.setOnClickListener { listener.invoke() }

    // URLs load with cacheOrigin, while attachments below use cacheResult.
    GlideManager.with(context)
      .load(url)
      .cacheOrigin()
      .into(binding.chImagePopupMedia)
  }

  /**
   * Unlike the URL overload, this one has no null check and passes attachment.url straight to
   * Glide.
   */
  private fun setImage(attachment: File, listener: () -> Unit) {
    binding.chImagePopupMedia.showIf(true)
    binding.chImagePopupMedia.scaleType = ImageView.ScaleType.CENTER_CROP
    binding.chImagePopupMedia.setOnClickListener {
      listener.invoke()
    }

    GlideManager.with(context)
      .load(attachment.url)
      .cacheResult()
      .into(binding.chImagePopupMedia)
  }

  fun reset() {
    // Drops every subscription bound to this view, including the lifecycle one. It also clears the
    // Glide request so a reused view cannot receive the old image.
    this.unbindAll()

    binding.chImagePopupMedia.showIf(false)
    GlideManager.with(context).clear(binding.chImagePopupMedia)

    binding.chExoPlayerPopupMedia.showIf(false)
    binding.chExoPlayerPopupMedia.reset()

    binding.chYouTubePopupMedia.showIf(false)
    binding.chYouTubePopupMedia.reset()
  }
}
