package io.channel.plugin.android.util

import java.lang.reflect.ParameterizedType

internal object ClassUtils {

    /**
     * The first type argument of a [superType] kind given to a generic superclass of [clazz] (the nearest first),
     * e.g. the binding class of `class A : BaseActivity<ChFooBinding>()`; null when there is none.
     */
    @JvmStatic
    fun <T> getGenericClass(clazz: Class<*>, superType: Class<T>): Class<out T>? {
        // Walks up from clazz itself. At each level only arguments that are plain classes count,
        // so a parameterized argument like List<String> is skipped.
        var type: Class<*>? = clazz
        while (type != null) {
            (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach { argument ->
                if (argument is Class<*> && superType.isAssignableFrom(argument)) {
                    @Suppress("UNCHECKED_CAST")
                    return argument as Class<out T>
                }
            }
            type = type.superclass
        }
        return null
    }
}
