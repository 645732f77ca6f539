/*
 * Builds three Retrofit service proxies, for the front, app-store and document backends, when the
 * object is first initialised. All three share one OkHttp client and its interceptor chain. Each
 * proxy gets its own BaseRepoConverterFactory, which wraps a Gson converter made from ParseUtils'
 * custom Gson. Base URLs come from string resources when an app context is available, and from
 * fixed defaults otherwise. They are read once, during init.
 */
package io.channel.plugin.android.network

import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.okhttp3.OkHttpClient
import io.channel.okhttp3.logging.HttpLoggingInterceptor
import io.channel.plugin.android.network.interceptor.LanguageInterceptor
import io.channel.plugin.android.network.interceptor.RetrofitInterceptor
import io.channel.plugin.android.network.interceptor.ServerTimeInterceptor
import io.channel.plugin.android.network.interceptor.UserAgentInterceptor
import io.channel.retrofit2.Retrofit
import io.channel.retrofit2.converter.gson.GsonConverterFactory

internal object ApiService {
    val frontApi: ChannelApi
    val appStoreApi: AppStoreApi
    val documentApi: DocumentApi

    private val loggingInterceptor = HttpLoggingInterceptor()
        .setLevel(HttpLoggingInterceptor.Level.NONE)

    /**
     * Interceptors run in the order they are added, so the logging interceptor sees the request
     * after the language, retrofit, user-agent and server-time interceptors have changed it.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(LanguageInterceptor())
        .addInterceptor(RetrofitInterceptor())
        .addInterceptor(UserAgentInterceptor())
        .addInterceptor(ServerTimeInterceptor())
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * Kotlin runs property initialisers and init blocks in the order they appear in the source.
     * This block must stay below the client declaration; otherwise `client` would still be null
     * when the builders read it.
     */
    init {
        frontApi = Retrofit.Builder()
            .baseUrl(getFrontBaseUrl())
            .client(client)
            .addConverterFactory(
                BaseRepoConverterFactory(
                    GsonConverterFactory.create(ParseUtils.getCustomGson())
                )
            )
            .build()
            .create(ChannelApi::class.java)

        appStoreApi = Retrofit.Builder()
            .baseUrl(getAppStoreBaseUrl())
            .client(client)
            .addConverterFactory(
                BaseRepoConverterFactory(
                    GsonConverterFactory.create(ParseUtils.getCustomGson())
                )
            )
            .build()
            .create(AppStoreApi::class.java)

        documentApi = Retrofit.Builder()
            .baseUrl(getDocumentBaseUrl())
            .client(client)
            .addConverterFactory(
                BaseRepoConverterFactory(
                    GsonConverterFactory.create(ParseUtils.getCustomGson())
                )
            )
            .build()
            .create(DocumentApi::class.java)
    }

    /**
     * If getAppContext returns null at initialisation time, the default host is used. The URL is
     * fixed once init has run, so a context that appears later does not change it.
     */
    private fun getFrontBaseUrl(): String =
        ChannelIO.getAppContext()?.getString(R.string.api_endpoint) ?: "https://api.channel.io"

    private fun getAppStoreBaseUrl(): String =
        ChannelIO.getAppContext()?.getString(R.string.app_store_api_endpoint) ?: "https://app-store-api.channel.io"

    private fun getDocumentBaseUrl(): String =
        ChannelIO.getAppContext()?.getString(R.string.document_api_endpoint) ?: "https://document-api.channel.io"
}
