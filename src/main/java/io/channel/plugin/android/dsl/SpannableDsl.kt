package io.channel.plugin.android.dsl

/**
 * As a DslMarker, this stops nested blocks from calling an outer receiver's members implicitly.
 */
@Retention(value = AnnotationRetention.RUNTIME)
@DslMarker
annotation class SpannableDsl
