package io.channel.plugin.android.extension

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import io.channel.plugin.android.view.recyclerview.ChRecyclerView

/**
 * onTrue runs only after the view is made visible; pass View.INVISIBLE as invisibleValue to keep
 * the layout space when hidden.
 */
internal fun <V : View> V.showIf(
    condition: Boolean,
    invisibleValue: Int = View.GONE,
    onTrue: V.() -> Unit = {}
) {
    if (condition) {
        this.visibility = View.VISIBLE
        onTrue()
    } else {
        this.visibility = invisibleValue
    }
}

/**
 * Returns data unchanged, so callers can chain on the null check; onNotNull runs only for non-null
 * data.
 */
internal fun <V : View, D> V.showIfNotNull(
    data: D?,
    invisibleValue: Int = View.GONE,
    onNotNull: V.(D) -> Unit = {}
): D? {
    if (data == null) {
        this.visibility = invisibleValue
    } else {
        this.visibility = View.VISIBLE
        onNotNull(data)
    }
    return data
}

internal fun ViewGroup.loopChild(action: (View) -> Unit) {
    for (i in 0 until childCount) {
        getChildAt(i)?.let { action.invoke(it) }
    }
}

internal inline fun <reified T : View> ViewGroup.loopTypedChild(action: (T) -> Unit) {
    for (i in 0 until childCount) {
        (getChildAt(i) as? T)?.let { action.invoke(it) }
    }
}

/**
 * Walks up the parents starting above this view. It returns null if a null view is passed or the
 * root is reached, and also when the first match found is a non-View parent.
 */
internal fun View?.findParentView(parentClass: Class<*>): View? {
    var targetView: View? = this
    while (true) {
        targetView ?: return null
        val parent = targetView.parent ?: return null
        if (parentClass.isInstance(parent)) return parent as? View
        targetView = parent as? View
    }
}

internal fun ChRecyclerView.setItemDecoration(decorationItem: RecyclerView.ItemDecoration) {
    removeAllItemDecoration()
    addItemDecoration(decorationItem)
}

internal fun ChRecyclerView.removeAllItemDecoration() {
    // Always removes index 0, because removal shifts later decorations down; counting upward would
    // skip entries.
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

internal val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator(): Iterator<View> = this@children.iterator()
    }

/**
 * Supports removal while iterating: remove() steps index back, so the child that shifts into the
 * freed slot is visited next.
 */
internal operator fun ViewGroup.iterator(): Iterator<View> {
    return object : MutableIterator<View> {
        private var index = 0
        override fun hasNext(): Boolean = index < childCount
        override fun next(): View {
            return getChildAt(index++) ?: throw IndexOutOfBoundsException()
        }

        override fun remove() {
            removeViewAt(--index)
        }
    }
}

fun View.applyWindowSystemBarPadding(
    applyTopPadding: Boolean,
    applyBottomPadding: Boolean
) {
    // Padding is captured once outside the listener. Re-reading it on every insets pass would add
    // the inset again each time and keep growing the padding.
    val originalPaddingTop = this.paddingTop
    val originalPaddingBottom = this.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insetCompat ->
        val inset = insetCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        val top = if (applyTopPadding) originalPaddingTop + inset.top else originalPaddingTop
        val bottom = if (applyBottomPadding) originalPaddingBottom + inset.bottom else originalPaddingBottom
        v.setPadding(paddingLeft, top, paddingRight, bottom)
        // Returning the insets unconsumed lets child views still receive them.
        insetCompat
    }
}

/**
 * This is a one-shot read. Before the view is attached the root insets are null, so only the
 * original padding is applied.
 */
fun View.applyRootWindowSystemBarPadding(
    applyTopPadding: Boolean,
    applyBottomPadding: Boolean
) {
    val originalPaddingTop = this.paddingTop
    val originalPaddingBottom = this.paddingBottom
    val inset = ViewCompat.getRootWindowInsets(this)?.getInsets(WindowInsetsCompat.Type.systemBars())
    val top = if (applyTopPadding) originalPaddingTop + (inset?.top ?: 0) else originalPaddingTop
    val bottom =
        if (applyBottomPadding) originalPaddingBottom + (inset?.bottom ?: 0) else originalPaddingBottom
    setPadding(paddingLeft, top, paddingRight, bottom)
}
