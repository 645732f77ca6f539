package io.channel.plugin.android.model.color

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FloatRange
import io.channel.plugin.android.util.ColorUtils

/**
 * 색상값의 명세를 정의하기 위한 sealed class.
 */
sealed class ColorSpec {

    /**
     * 색상값 직접 명시. (a, r, g, b 순서)
     * 예) 투명=0x00000000, 불투명 검정=0xFF000000
     */
    data class Argb(@ColorInt val colorInt: Int) : ColorSpec() {
        /**
         * 투명도 조절 메소드.
         */
        fun withAlpha(alphaRatio: Double): Argb {
            // Returns a new Argb through copy, leaving this instance and shared constants like
            // BLACK unchanged.
            return copy(colorInt = ColorUtils.setAlpha(colorInt, alphaRatio))
        }
    }

    /**
     * 색상을 resource 로 관리. alphaRatio 로 투명도 지정 (기본값 1.0).
     * 예) ColorSpec.Semantic(R.color.abc_black)
     */
    data class Semantic @JvmOverloads constructor(
        @ColorRes val colorResId: Int,
        @FloatRange(from = 0.0, to = 1.0) val alphaRatio: Double = 1.0
    ) : ColorSpec() {
        init {
            // Written as a positive range check, so NaN fails too, because every comparison with
            // NaN is false.
            if (!(0.0 <= alphaRatio && alphaRatio <= 1.0)) {
                throw IllegalArgumentException("alphaRatio must be between 0.0 and 1.0 [input : $alphaRatio]")
            }
        }
    }

    companion object {
        /**
         * JvmField exposes these as static fields to Java callers, with no companion getter.
         */
        @JvmField
        val TRANSPARENT: ColorSpec = Argb(Color.TRANSPARENT)

        @JvmField
        val BLACK: ColorSpec = Argb(Color.BLACK)

        @JvmField
        val WHITE: ColorSpec = Argb(Color.WHITE)
    }
}
