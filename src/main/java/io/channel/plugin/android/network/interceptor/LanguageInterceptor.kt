/*
 * Adds an Accept-Language header to every request, taken from the current SettingsStore language.
 */
package io.channel.plugin.android.network.interceptor

import io.channel.okhttp3.Interceptor
import io.channel.okhttp3.Response
import io.channel.plugin.android.store.SettingsStore

/**
 * Asks for answers in the plug-in's language.
 */
internal class LanguageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any Accept-Language already set. The language is read for each request,
        // so a change applies from the next call on.
        val request = chain.request().newBuilder()
            .header("Accept-Language", SettingsStore.get().language.get().toString())
            .build()
        return chain.proceed(request)
    }
}
