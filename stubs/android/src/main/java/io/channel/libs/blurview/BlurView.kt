/*
 * Replacement for the BlurView library, which no registry reached here serves: the same calls, no blur. The view
 * lays out its children like a FrameLayout and keeps the settings it is given. Compiled into the plug-in from
 * stubs/android/src/main/java.
 */
package io.channel.libs.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * How a blur would be computed.
 */
interface BlurAlgorithm

class RenderScriptBlur(context: Context) : BlurAlgorithm

open class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var blurRootView: ViewGroup? = null
        private set
    var blurAlgorithm: BlurAlgorithm? = null
        private set
    var blurRadius: Float = 0f
        private set

    fun setupWith(rootView: ViewGroup?): BlurViewFacade {
        blurRootView = rootView
        return BlurViewFacade()
    }

    inner class BlurViewFacade {
        fun setBlurAlgorithm(algorithm: BlurAlgorithm): BlurViewFacade = apply { blurAlgorithm = algorithm }

        fun setBlurRadius(radius: Float): BlurViewFacade = apply { blurRadius = radius }

        /**
         * Ignored in this stub, unlike BlurView, where it turns the blur's redrawing on or off.
         */
        fun setBlurAutoUpdate(enabled: Boolean): BlurViewFacade = this

        fun setHasFixedTransformationMatrix(hasFixedTransformationMatrix: Boolean): BlurViewFacade = this
    }
}
