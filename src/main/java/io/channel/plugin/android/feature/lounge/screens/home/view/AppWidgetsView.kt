/*
 * Renders a vertical stack of app widget installation rows with a divider between them.
 * setAppWidgetInstallations rebuilds every row from scratch. Each row loads its icon through
 * Glide, colors its icon and background from the installation's color variant via the Color enum,
 * and forwards clicks to onAppWidgetClick with the channel and widget ids. Color.fromString maps
 * variant names case-insensitively and falls back to Default.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewAppWidgetBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout

class AppWidgetsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChLinearLayout(context, attrs) {
    /**
     * Read when a row is clicked, not when rows are built, so assigning it after
     * setAppWidgetInstallations still takes effect; when it is null, clicks do nothing.
     */
    var onAppWidgetClick: ((channelId: String, appWidgetId: String) -> Unit)? = null

    init {
        orientation = VERTICAL
        showDividers = SHOW_DIVIDER_MIDDLE
        dividerDrawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ch_divider_14dp,
            null,
        )
    }

    fun setAppWidgetInstallations(
        installations: List<AppWidgetInstallation>,
    ) {
        // Clearing first makes each call replace the previous rows instead of appending to them,
        // and an empty list leaves the view with no children.
        removeAllViews()
        installations.forEach { installation ->
            ChViewAppWidgetBinding.inflate(
                LayoutInflater.from(context),
                null,
                false,
            ).let { binding: ChViewAppWidgetBinding ->
                val color = Color.fromString(installation.colorVariant)
                // Shows the generic widget icon when the image load fails.
                GlideManager.with(context)
                    .load(installation.iconUrl)
                    .error(R.drawable.ch_icon_widget)
                    .into(binding.chIconAppWidget)
                binding.chLayoutAppWidgetIcon.setCardBackgroundColor(
                    ColorSpec.Semantic(color.backgroundColorId)
                )
                binding.chIconAppWidget.setTint(
                    ColorSpec.Semantic(color.iconColorId)
                )
                binding.chTextAppWidgetTitle.setText(installation.name)
                binding.chTextAppWidgetDescription.apply {
                    // Only null hides the description; an empty string keeps the view visible with
                    // no text.
                    if (installation.description == null) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = installation.description
                    }
                }
                // The listener captures this installation's ids, so each row reports its own
                // widget.
                binding.root.setOnClickListener {
                    onAppWidgetClick?.invoke(installation.channelId, installation.appWidgetId)
                }
                // The row was inflated without a parent, so its root's XML layout params are
                // dropped and this LinearLayout's defaults apply when it is added.
                addView(binding.root)
            }
        }
    }

    /**
     * Pairs a background color resource with an icon tint resource for each supported variant.
     */
    enum class Color(
        @ColorRes val backgroundColorId: Int,
        @ColorRes val iconColorId: Int
    ) {
        Default(R.color.ch_bg_black_lighter, R.color.ch_txt_black_darker),
        Red(R.color.ch_bgtxt_red_lightest, R.color.ch_bgtxt_red_normal),
        Orange(R.color.ch_bgtxt_orange_lightest, R.color.ch_bgtxt_orange_normal),
        Yellow(R.color.ch_bgtxt_yellow_lightest, R.color.ch_bgtxt_yellow_normal),
        Olive(R.color.ch_bgtxt_olive_lightest, R.color.ch_bgtxt_olive_normal),
        Green(R.color.ch_bgtxt_green_lightest, R.color.ch_bgtxt_green_normal),
        Cobalt(R.color.ch_bgtxt_cobalt_lightest, R.color.ch_bgtxt_cobalt_normal),
        Purple(R.color.ch_bgtxt_purple_lightest, R.color.ch_bgtxt_purple_normal),
        Pink(R.color.ch_bgtxt_pink_lightest, R.color.ch_bgtxt_pink_normal),
        Navy(R.color.ch_bgtxt_navy_lightest, R.color.ch_bgtxt_navy_normal),
        ;

        companion object {
            /**
             * Compares names in lowercase, so "RED" and "red" both give Red, while null or an
             * unknown name such as "teal" gives Default.
             */
            fun fromString(value: String?): Color {
                return entries.firstOrNull {
                    it.name.lowercase() == value?.lowercase()
                } ?: Default
            }
        }
    }
}
