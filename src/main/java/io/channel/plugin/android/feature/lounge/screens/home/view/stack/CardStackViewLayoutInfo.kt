package io.channel.plugin.android.feature.lounge.screens.home.view.stack

/**
 * Where one card of a CardStackView goes, as its last measure pass placed it.
 */
class CardStackViewLayoutInfo(
    top: Int,
    left: Int,
    width: Int,
    height: Int
) {
    var top: Int = top
        private set
    var left: Int = left
        private set
    var width: Int = width
        private set
    var height: Int = height
        private set

    /**
     * Fields change only here, so one instance can be kept across passes. The order is top before
     * left.
     */
    fun update(top: Int, left: Int, width: Int, height: Int) {
        this.top = top
        this.left = left
        this.width = width
        this.height = height
    }
}
