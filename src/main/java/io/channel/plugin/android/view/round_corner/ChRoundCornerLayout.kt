/*
 * Frame layout that paints a rounded-rectangle background and an optional border behind its
 * children. Corner radii come from XML attributes or setRoundCornerRadius, and the size comes from
 * onSizeChanged. Both feed updatePath, which rebuilds the shared path and lets subclasses reshape
 * it through setPathOption. dispatchDraw fills and strokes that path before the children draw, so
 * children appear on top of it and are not clipped by it.
 */
package io.channel.plugin.android.view.round_corner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChFrameLayout

open class ChRoundCornerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Last size seen in onSizeChanged; it stays 0 until the first layout, so earlier path builds
     * use a 0 by 0 rect.
     */
    private var w = 0
    private var h = 0
    /**
     * Holds an x and a y radius for each corner, in the order top-left, top-right, bottom-right,
     * bottom-left, as addRoundRect expects. Both values of a pair are always equal.
     */
    private val arrayRadius = FloatArray(8) { 0f }
    private val path = Path()
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        // A property initializer does not run the backColor setter, so the paint is seeded here
        // with the same default color.
        color = this@ChRoundCornerLayout.getThemedColor(ColorSpec.Semantic(R.color.ch_bg_white_normal))
    }

    /**
     * Setting this recolors the fill paint and redraws the view.
     */
    var backColor: ColorSpec = ColorSpec.Semantic(R.color.ch_bg_white_normal)
        set(value) {
            field = value
            paint.color = getThemedColor(value)
            invalidate()
        }

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        // One dp in pixels; a density of 2.0 gives a 2 px stroke.
        strokeWidth = resources.displayMetrics.density
        // Transparent until setBorderColor is called, so no border shows by default.
        color = 0
    }

    /**
     * Draws a one-dp line along the rounded edge.
     */
    fun setBorderColor(colorSpec: ColorSpec) {
        borderPaint.color = getThemedColor(colorSpec)
        invalidate()
    }

    init {
        // A missing radius attribute gives 0f, which makes that corner square.
        context.theme.obtainStyledAttributes(attrs, R.styleable.ChRoundCornerLayout, 0, 0).apply {
            try {
                getDimension(R.styleable.ChRoundCornerLayout_ch_rc_topLeftCornerRadius, 0f)
                    .let { arrayRadius[0] = it; arrayRadius[1] = it }
                getDimension(R.styleable.ChRoundCornerLayout_ch_rc_topRightCornerRadius, 0f)
                    .let { arrayRadius[2] = it; arrayRadius[3] = it }
                getDimension(R.styleable.ChRoundCornerLayout_ch_rc_bottomRightCornerRadius, 0f)
                    .let { arrayRadius[4] = it; arrayRadius[5] = it }
                getDimension(R.styleable.ChRoundCornerLayout_ch_rc_bottomLeftCornerRadius, 0f)
                    .let { arrayRadius[6] = it; arrayRadius[7] = it }

                // This only runs when XML attributes exist. Assigning backColor goes through its
                // setter, and paint is already built because it is declared above this block.
                attrs?.let {
                    backColor = this@ChRoundCornerLayout.getThemedColor(it, R.styleable.ChRoundCornerLayout, R.styleable.ChRoundCornerLayout_ch_rc_backColor, backColor)
                }
            } finally {
                // Recycling in finally releases the TypedArray even if a lookup throws.
                recycle()
            }
        }
    }

    fun setRoundCornerRadius(
        topLeftCornerRadius: Float,
        topRightCornerRadius: Float,
        bottomRightCornerRadius: Float,
        bottomLeftCornerRadius: Float
    ) {
        // Rebuilds only when some radius differs, so repeated calls with the same values cause no
        // invalidate.
        if (arrayRadius[0] != topLeftCornerRadius ||
            arrayRadius[1] != topLeftCornerRadius ||
            arrayRadius[2] != topRightCornerRadius ||
            arrayRadius[3] != topRightCornerRadius ||
            arrayRadius[4] != bottomRightCornerRadius ||
            arrayRadius[5] != bottomRightCornerRadius ||
            arrayRadius[6] != bottomLeftCornerRadius ||
            arrayRadius[7] != bottomLeftCornerRadius
        ) {
            arrayRadius[0] = topLeftCornerRadius
            arrayRadius[1] = topLeftCornerRadius
            arrayRadius[2] = topRightCornerRadius
            arrayRadius[3] = topRightCornerRadius
            arrayRadius[4] = bottomRightCornerRadius
            arrayRadius[5] = bottomRightCornerRadius
            arrayRadius[6] = bottomLeftCornerRadius
            arrayRadius[7] = bottomLeftCornerRadius

            updatePath()
        }
    }

    /**
     * Builds the path from the current w, h and radii, then redraws.
     */
    private fun updatePath() {
        RectF(0f, 0f, this.w.toFloat(), this.h.toFloat()).let { rect ->
            this.path.reset()
            this.path.addRoundRect(rect, this.arrayRadius, Path.Direction.CW)
            // Runs before close so a subclass can combine the rounded shape with other paths.
            setPathOption(this.path, w.toFloat(), h.toFloat())
            this.path.close()
            this.invalidate()
        }
    }

    /**
     * Does nothing here, which leaves the plain rounded rectangle; ChInverseRoundCornerLayout
     * overrides it to invert the shape.
     */
    open fun setPathOption(path: Path, width: Float, height: Float) { }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds only on a real size change; going from 0x0 to 300x200 builds the first usable
        // path.
        if (this.w != w || this.h != h) {
            this.w = w
            this.h = h
            this.updatePath()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val count = canvas.save()
        // Fill, then stroke, both before super.dispatchDraw, so the background and border lie
        // under the children.
        canvas.drawPath(path, paint)
        canvas.drawPath(path, borderPaint)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(count)
    }
}
