/*
 * Stacks views as cards: collapsed, they form a deck behind the first card; expanded, they form a
 * vertical list. A progress value from 0 to 1 blends the two states. setViews wraps each view and
 * re-applies the current progress. expand and collapse either jump to the end state or run a
 * ValueAnimator whose updates call updateProgress, which sets card elevation and requests layout.
 * onMeasure computes each child's rectangle into layoutInfoItems from that progress, and onLayout
 * only places children from those stored rectangles.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view.stack

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dordavel.channel.plugin.android.R

import io.channel.plugin.android.extension.children
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChCardView
import io.channel.plugin.android.view.base.ChFrameLayout

class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val cardElevation: Int
    private val cardRadius: Int
    private val collapsedHorizontalMargin: Int
    private val collapsedTopMargin: Int
    private val expandedMargin: Int
    /**
     * Taken from the attribute in milliseconds, defaulting to 250 when unset; every dimension
     * above defaults to 0 px.
     */
    private val animationDuration: Long

    val expanded: Boolean
        get() = _expanded

    private var _expanded: Boolean = false
    private var animator: ValueAnimator? = null
    /**
     * 0 means fully collapsed and 1 fully expanded; onMeasure reads it to interpolate every card's
     * rectangle.
     */
    private var expandProgress: Float = 0f
    /**
     * One entry per child, matched by index; setViews replaces it and onMeasure fills it in before
     * onLayout reads it.
     */
    private var layoutInfoItems = arrayOf<CardStackViewLayoutInfo>()

    /**
     * Used by onLayout for a child with no entry, giving it an empty rectangle at the origin.
     */
    private val defaultLayoutInfo = CardStackViewLayoutInfo(0, 0, 0, 0)

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CardStackView,
            0, 0
        )
        try {
            cardElevation =
                typedArray.getDimensionPixelSize(R.styleable.CardStackView_ch_csv_cardElevation, 0)
            cardRadius = typedArray.getDimensionPixelSize(R.styleable.CardStackView_ch_csv_cardRadius, 0)
            collapsedHorizontalMargin =
                typedArray.getDimensionPixelSize(R.styleable.CardStackView_ch_csv_collapsedHorizontalMargin, 0)
            collapsedTopMargin =
                typedArray.getDimensionPixelSize(R.styleable.CardStackView_ch_csv_collapsedTopMargin, 0)
            expandedMargin =
                typedArray.getDimensionPixelSize(R.styleable.CardStackView_ch_csv_expandedMargin, 0)
            animationDuration =
                typedArray.getInt(R.styleable.CardStackView_ch_csv_animationDuration, 250).toLong()
        } finally {
            typedArray.recycle()
        }
        // Without this, getChildDrawingOrder is not consulted.
        setChildrenDrawingOrderEnabled(true)
    }

    fun setViews(views: List<View>) {
        removeAllViews()
        // Sized to the new views so each wrapped card has its own entry at the same index.
        layoutInfoItems = Array(views.size) { CardStackViewLayoutInfo(0, 0, 0, 0) }
        views.map { subView ->
            createCardView(subView)
        }.forEach(::addView)
        // Re-applies the current progress so new cards get matching elevation and a fresh layout
        // pass.
        updateProgress(expandProgress)
    }

    // Wraps the content in a card, which is itself wrapped in a frame so its shadow isn't clipped
    private fun createCardView(contentView: View): View {
        val cardView = ChCardView(context).apply {
            clipChildren = false
            clipToPadding = false
            radius = cardRadius.toFloat()
            setCardBackgroundColor(ColorSpec.TRANSPARENT)
            addView(
                contentView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM
                }
            )
        }
        return ChFrameLayout(context).apply {
            this.clipChildren = false
            this.clipToPadding = false
            addView(cardView)
        }
    }

    fun expand(animate: Boolean) {
        // An animated call is skipped when already expanded, but a non-animated call always runs,
        // snapping any running animation to the end state; _expanded changes at once, so expanded
        // reports the target state.
        if (!_expanded || !animate) {
            _expanded = true
            animator?.cancel()
            if (animate) {
                animate(0f, 1f)
            } else {
                updateProgress(1f)
            }
        }
    }

    fun collapse(animate: Boolean) {
        // Mirrors expand: an animated collapse runs only from the expanded state, while a
        // non-animated one always snaps to 0.
        if (_expanded || !animate) {
            _expanded = false
            animator?.cancel()
            if (animate) {
                animate(1f, 0f)
            } else {
                updateProgress(0f)
            }
        }
    }

    private fun animate(from: Float, to: Float) {
        // Kept so the next expand or collapse can cancel it before starting another.
        animator = ValueAnimator
            .ofFloat(from, to)
            .setDuration(animationDuration)
            .apply {
                addUpdateListener {
                    updateProgress(it.animatedValue as Float)
                }
                start()
            }
    }

    private fun updateProgress(progress: Float) {
        this.expandProgress = progress
        // A lone card gets no elevation; shadows appear only when cards overlap.
        val shouldShowElevationMultiplier = ifTrue(
            condition = childCount > 1,
            then = 1f,
            `else` = 0f
        )
        // Children whose first child is not a ChCardView are left unchanged.
        children.forEach { subView ->
            ((subView as? ViewGroup)
                ?.getChildAt(0) as? ChCardView
                ?: return@forEach
                    ).apply {
                    // Elevation fades linearly with progress, e.g. 8 px at progress 0.5 gives 4 px
                    // and full expansion gives 0.
                    cardElevation =
                        this@CardStackView.cardElevation * (1 - progress) * shouldShowElevationMultiplier
                }
        }
        requestLayout()
    }

    // Reversed so the first child is drawn on top of the others
    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        // With 3 children, drawing position 0 maps to child 2 and position 2 to child 0, so child
        // 0 is drawn last.
        return childCount - drawingPosition - 1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val containerWidth = MeasureSpec.getSize(widthMeasureSpec)

        if (childCount == 0) {
            setMeasuredDimension(containerWidth, 0)
            return
        }

        val mainView = getChildAt(0)
        // The first card is measured at full width and natural height; that height is the base
        // size and collapsed anchor for the rest.
        val mainViewHeight = mainView.measureInMatchParent(containerWidth)

        layoutInfoItems.getOrNull(0)?.apply {
            update(
                top = 0,
                left = 0,
                width = containerWidth,
                height = mainViewHeight
            )
        }

        // Each card after the first is measured relative to the first card.
        this.children
            .mapIndexed { index, view -> index to view }
            .drop(1)
            .forEach { (index, subView) ->
                val horizontalMargin = collapsedHorizontalMargin * 2 * index
                // With 300 px width, a margin of 8 and index 2, horizontalMargin is 32, so width
                // goes from 268 when collapsed to 300 when expanded.
                val width = containerWidth - horizontalMargin * (1 - expandProgress)

                val minHeight = mainViewHeight
                val desiredHeight = subView.measureInMatchParent(containerWidth)
                // A taller card grows from the first card's height to its own height as it
                // expands; a shorter card keeps its own height.
                val height = (if (minHeight < desiredHeight) {
                    minHeight + (desiredHeight - minHeight) * expandProgress
                } else {
                    desiredHeight
                }).toInt()

                val collapsedLeft = collapsedHorizontalMargin * index * (1 - expandProgress)
                // When collapsed, the card's bottom sits collapsedTopMargin times index below the
                // first card's bottom, e.g. heights 100 and margin 10 give top 10 for index 1.
                val collapsedTop =
                    (collapsedTopMargin * index + mainViewHeight - height) * (1 - expandProgress)
                // Earlier entries were already updated in this pass, so their heights plus one
                // expandedMargin per gap stack this card below them.
                val expandedTop =
                    (layoutInfoItems.take(index).fold(0) { acc, info -> acc + info.height } + (expandedMargin * index)) * expandProgress

                val top = collapsedTop + expandedTop

                // A second, exact measure makes the child fill the rectangle it will be laid out
                // in.
                subView.measureInMatchParent(
                    containerWidth = width.toInt(),
                    containerHeight = height
                )

                layoutInfoItems.getOrNull(index)?.apply {
                    update(
                        top = top.toInt(),
                        left = collapsedLeft.toInt(),
                        width = width.toInt(),
                        height = height
                    )
                }
            }
        // Height is the lowest bottom among the stored rectangles, or 0 when there are none.
        setMeasuredDimension(
            containerWidth,
            layoutInfoItems.maxOfOrNull { it.top + it.height } ?: 0
        )
    }

    /**
     * Only applies the rectangles computed in onMeasure, so a layout without a prior measure uses
     * stale positions.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        this.children.forEachIndexed { index, subView ->
            val layoutInfo = layoutInfoItems.getOrElse(index) { defaultLayoutInfo }
            subView.layout(
                layoutInfo.left,
                layoutInfo.top,
                layoutInfo.left + layoutInfo.width,
                layoutInfo.top + layoutInfo.height
            )
        }
    }
}

/**
 * Exact width with unbounded height returns the view's natural height at that width.
 */
private fun View.measureInMatchParent(containerWidth: Int): Int {
    measure(
        View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    return measuredHeight
}

private fun View.measureInMatchParent(containerWidth: Int, containerHeight: Int) {
    measure(
        View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.EXACTLY)
    )
}
