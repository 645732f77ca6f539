/*
 * Animates a text view's height between a line-limited collapsed size and the full height of its
 * text. expand measures the view at its current max lines, lifts the limit, measures again, and
 * animates the layout height between the two values. collapse animates back to the stored
 * collapsed height and restores the max lines only at the end. isAnimating and isExpanded block
 * overlapping or redundant calls, and both flags change only when an animation ends. A collapse
 * does nothing unless an expand has completed first.
 */
package io.channel.plugin.android.feature.chat.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.core.view.updateLayoutParams
import com.dordavel.channel.plugin.android.view.textview.ChTextView

class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ChTextView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Length of each animation, in milliseconds.
         */
        private const val AnimatingDuration = 250L
    }

    /**
     * Read during property initialization, after the ChTextView constructor has applied the XML
     * attributes. Later changes to maxLines are not picked up here.
     */
    private val collapsedMaxLines = maxLines
    /**
     * Written by expand and read by collapse as the height to shrink back to.
     */
    private var collapsedHeight = 0

    private val expandInterpolator: Interpolator = AccelerateDecelerateInterpolator()
    private val collapseInterpolator: Interpolator = AccelerateDecelerateInterpolator()

    var isExpanded: Boolean = false
        private set

    private var isAnimating = false

    fun expand(
        onAnimationEnd: () -> Unit = {},
    ) {
        // A second call while running, or an expand on an already expanded view, is ignored, and
        // its callback never runs.
        if (isAnimating || isExpanded) {
            return
        }

        isAnimating = true

        collapsedHeight = getCurrentMeasuredHeight()

        val startHeight = collapsedHeight
        // Worked example: two lines collapsed measure 40px and five lines measure 100px, so the
        // height animates from 40 to 100.
        setMaxLines(Int.MAX_VALUE)
        val endHeight = getCurrentMeasuredHeight()

        ValueAnimator.ofInt(startHeight, endHeight)
            .apply {
                addUpdateListener {
                    // Each frame sets a fixed pixel height. After expanding, the view keeps
                    // endHeight instead of wrapping its content.
                    updateLayoutParams<ViewGroup.LayoutParams> {
                        height = it.animatedValue as Int
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // State changes only here, so isExpanded stays false for the whole
                        // expansion.
                        isExpanded = true
                        isAnimating = false
                        onAnimationEnd.invoke()
                    }
                })
                interpolator = expandInterpolator
                duration = AnimatingDuration
                start()
            }
    }

    fun collapse(
        onAnimationEnd: () -> Unit = {},
    ) {
        if (isAnimating || !isExpanded) {
            return
        }

        isAnimating = true

        // The size from the last layout pass, which is the expanded height.
        val startHeight = measuredHeight
        val endHeight = collapsedHeight

        ValueAnimator.ofInt(startHeight, endHeight)
            .apply {
                addUpdateListener {
                    updateLayoutParams<ViewGroup.LayoutParams> {
                        height = it.animatedValue as Int
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // The line limit is restored only after shrinking, so the text is not cut
                        // before the height has finished animating.
                        setMaxLines(collapsedMaxLines)
                        isExpanded = false
                        isAnimating = false
                        onAnimationEnd.invoke()
                    }
                })
                interpolator = collapseInterpolator
                duration = AnimatingDuration
                start()
            }
    }

    private fun getCurrentMeasuredHeight(): Int {
        // Uses the current width exactly with unbounded height, so the result is the height the
        // text needs under the current maxLines. It overwrites measuredHeight until the next
        // layout pass.
        measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        return measuredHeight
    }
}
