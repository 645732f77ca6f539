package io.channel.plugin.android.enumerate

/**
 * When a BaseView releases the binders bound to it.
 */
enum class BindingLifecycle {
    /** Only when unbindAll is called. */
    MANUAL,

    /** When the view is detached from its window. */
    VIEW,
}
