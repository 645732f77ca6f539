/*
 * Adds SDK, host-app and User-Agent headers to each request, replacing any headers of the same
 * name, then passes the request on down the chain. The host-app value is built on the first
 * request and cached in this instance.
 */
package io.channel.plugin.android.network.interceptor

import com.dordavel.channel.plugin.android.ChannelIO
import io.channel.okhttp3.Interceptor
import io.channel.okhttp3.Response

internal class UserAgentInterceptor : Interceptor {

    /**
     * Once this is set it is never rebuilt. Formatting always yields a non-null string, so a null
     * context on the first request caches "null/null" for the rest of this instance's life.
     */
    private var hostAppHeader: String? = null

    private fun getSdkHeader(): String {
        return "android/%s".format("12.15.0")
    }

    private fun getHostAppHeader(): String {
        if (hostAppHeader == null) {
            val context = ChannelIO.getAppContext()
            hostAppHeader = "%s/%s".format(
                context?.packageName,
                context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
            )
        }

        return hostAppHeader ?: ""
    }

    private fun getUserAgent(): String {
        // An empty User-Agent is sent when the `http.agent` system property is unset.
        return System.getProperty("http.agent") ?: ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("x-channel-sdk", getSdkHeader())
            .header("x-host-app", getHostAppHeader())
            .header("User-Agent", getUserAgent())
            .build()

        return chain.proceed(request)
    }
}
