/*
 * Loads a profile's avatar URL into this image view through the Glide wrapper.
 */
package io.channel.plugin.android.view.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.manager.GlideManager
import io.channel.plugin.android.model.entity.ProfileEntity

/**
 * The round picture of a person or of the channel.
 */
class AvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    internal fun set(profile: ProfileEntity?) {
        // A null profile or URL gives a null load, so the channel icon shows; the same icon stands
        // in while loading and on failure.
        GlideManager.with(context)
            .load(profile?.avatarUrl)
            .placeholder(R.drawable.ch_icon_channel)
            .error(R.drawable.ch_icon_channel)
            .into(this)
    }
}
