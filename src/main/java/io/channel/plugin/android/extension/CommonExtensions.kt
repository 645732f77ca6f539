/*
 * Helpers that pick a value from a nullable Boolean or a nullable value, and flatten-and-join
 * collections with separators.
 */
package io.channel.plugin.android.extension

/**
 * A null receiver counts as not true, so null.ifTrue(a, b) gives b.
 */
internal fun <E> Boolean?.ifTrue(trueValue: E, elseValue: E): E =
    if (this == true) trueValue else elseValue

internal fun <E> ifTrue(condition: Boolean, then: E, `else`: E): E =
    if (condition) then else `else`

/**
 * Only an explicit false picks falseValue, so null gives elseValue.
 */
internal fun <E> Boolean?.ifFalse(falseValue: E, elseValue: E): E =
    if (this == false) falseValue else elseValue

internal fun <E> E?.orElse(elseValue: E): E = this ?: elseValue

internal fun Int?.orZero(): Int = this ?: 0

/**
 * On the JVM, the extension orElse above also compiles to a static orElse(Object, Object), so this
 * one needs another name.
 */
@JvmName("orElseValue")
internal fun <E> orElse(value: E?, elseValue: E): E = value ?: elseValue

/**
 * The action runs lazily, only when the receiver is null.
 */
internal inline fun <E> E?.orElse(action: () -> E): E = this ?: action()

internal fun Any?.doOnElse(action: () -> Unit) {
    if (this == null) {
        action()
    }
}

/**
 * For example, [[1, 2], [3]] with separator 0 gives [1, 2, 0, 3].
 */
internal inline fun <T, R> Iterable<R>.join(separator: T, transformation: (R) -> Iterable<T>): List<T> {
    return joinTo(ArrayList<T>(), separator = separator, transformation = transformation)
}

// Adds the transformed items of each element, putting the separator between consecutive elements.
internal inline fun <T, R, C : MutableCollection<in T>> Iterable<R>.joinTo(
    destination: C,
    separator: T,
    transformation: (R) -> Iterable<T>
): C {
    // An empty receiver leaves the destination unchanged.
    for ((i, element) in this.withIndex()) {
        if (i > 0) {
            destination.add(separator)
        }
        destination.addAll(transformation(element))
    }
    return destination
}

/**
 * Both null and "" map to null.
 */
internal fun String?.nullIfEmpty(): String? = this.takeUnless { it.isNullOrEmpty() }

internal fun <T> Collection<T>?.nullIfEmpty(): Collection<T>? = this.takeUnless { it.isNullOrEmpty() }

/**
 * An empty vararg always gives false.
 */
internal fun <T> T.oneOf(vararg items: T): Boolean = items.contains(this)
