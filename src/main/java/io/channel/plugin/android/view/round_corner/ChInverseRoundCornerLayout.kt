/*
 * Round-corner layout whose fill covers the area outside the rounded rectangle, leaving only the
 * corners painted.
 */
package io.channel.plugin.android.view.round_corner

import android.content.Context
import android.graphics.Path
import android.util.AttributeSet

class ChInverseRoundCornerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChRoundCornerLayout(context, attrs, defStyleAttr) {
    override fun setPathOption(path: Path, width: Float, height: Float) {
        val rectPath = Path()
        rectPath.addRect(0f, 0f, width, height, Path.Direction.CW)
        // REVERSE_DIFFERENCE stores rect minus the rounded shape into path, so only the four
        // corner slivers remain to be filled.
        path.op(rectPath, Path.Op.REVERSE_DIFFERENCE)
    }
}
