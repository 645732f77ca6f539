/*
 * Adds the x-session header when a JWT is held, and fails the call on any answer outside 2xx.
 */
package io.channel.plugin.android.network.interceptor

import com.dordavel.channel.plugin.android.network.RetrofitException
import io.channel.okhttp3.Interceptor
import io.channel.okhttp3.Response
import io.channel.plugin.android.global.ChannelFrontJWT

/**
 * Sends the booted user's session, and turns an unsuccessful answer into a [RetrofitException].
 */
internal class RetrofitInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        ChannelFrontJWT.jwt?.let { builder.header("x-session", it) }
        val response = chain.proceed(builder.build())
        if (!response.isSuccessful) {
            // The body is read before the response is closed, so its text can go into the
            // exception along with the message and code.
            val body = response.body()?.string()
            response.close()
            throw RetrofitException(response.message(), response.code(), body, null)
        }
        return response
    }
}
