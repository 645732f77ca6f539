package io.channel.plugin.android.network.interceptor

import io.channel.okhttp3.Interceptor
import io.channel.okhttp3.Response

/**
 * Keeps how far the server's clock (its Date header) is ahead of this device's.
 */
internal class ServerTimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Server 5 s ahead of the device gives +5000. The Date header has one-second resolution
        // and includes travel time. A missing header keeps the last offset.
        response.headers().getDate("Date")?.let { serverTimeOffset = it.time - System.currentTimeMillis() }
        return response
    }

    companion object {
        /**
         * Written on network threads and read elsewhere.
         */
        @Volatile
        var serverTimeOffset: Long = 0
    }
}
