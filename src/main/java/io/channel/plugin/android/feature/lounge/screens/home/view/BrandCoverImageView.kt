/*
 * Shows a brand cover image, center-cropped, beneath a gradient overlay tinted with the brand
 * color. setBrandCover loads the image through Glide and replaces the overlay's background with a
 * new top-to-bottom gradient.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewBrandCoverImageBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.color.ColorSpec

class BrandCoverImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewBrandCoverImageBinding>(context, attrs, defStyleAttr) {
    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view right
     * away.
     */
    override fun initBinding(): ChViewBrandCoverImageBinding {
        return ChViewBrandCoverImageBinding.inflate(
            LayoutInflater.from(context), this, true,
        )
    }

    fun setBrandCover(
        coverImageUrl: String,
        coverColorSpec: ColorSpec.Argb
    ) {
        GlideManager.with(context)
            .load(coverImageUrl)
            .centerCrop()
            .into(binding.chImageBrandCoverImage)
        // The five stops are spaced evenly with alpha 0.0, 0.6, full, 0.8 and 0.0. The color is
        // therefore solid at the vertical middle and fades to transparent at both the top and
        // bottom edges.
        binding.chBackgroundBrandCoverGradient.background =
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    coverColorSpec.withAlpha(0.0).colorInt,
                    coverColorSpec.withAlpha(0.6).colorInt,
                    coverColorSpec.colorInt,
                    coverColorSpec.withAlpha(0.8).colorInt,
                    coverColorSpec.withAlpha(0.0).colorInt,
                )
            )
    }
}
