/*
 * Each create method builds a fresh OkHttp client and Retrofit instance, so the clients it returns
 * share nothing. An interceptor reads the current JWT when each request is sent, not when the
 * client is built, so a token set after creation is still attached as the x-session header. The
 * base URL is the app context's endpoint string resource; without a context it falls back to a
 * loopback address.
 */
package com.dordavel.channel.plugin.android.network;

import android.content.Context;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.okhttp3.OkHttpClient;
import com.dordavel.okhttp3.Request;
import com.dordavel.retrofit2.Retrofit;
import com.dordavel.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.dordavel.retrofit2.converter.gson.GsonConverterFactory;

import io.channel.plugin.android.global.ChannelFrontJWT;
import io.channel.plugin.android.network.MediaChannelApi;

/**
 * Builds the legacy Rx clients against the API endpoint of the plug-in's settings; every request carries the
 * session of the booted user.
 */
public class ServiceFactory {

  public static ChannelApi create() {
    return retrofit().create(ChannelApi.class);
  }

  public static SimpleChannelApi simpleCreate() {
    return retrofit().create(SimpleChannelApi.class);
  }

  public static MediaChannelApi mediaCreate() {
    return retrofit().create(MediaChannelApi.class);
  }

  private static Retrofit retrofit() {
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(chain -> {
          Request request = chain.request();
          String jwt = ChannelFrontJWT.getJwt();
          // A request that already carries x-session, as the SimpleChannelApi calls do, keeps its
          // own value.
          if (jwt != null && request.header("x-session") == null) {
            request = request.newBuilder().header("x-session", jwt).build();
          }
          return chain.proceed(request);
        })
        .build();
    Context context = ChannelIO.getAppContext();
    return new Retrofit.Builder()
        .baseUrl(context != null ? context.getString(R.string.api_endpoint) : "http://127.0.0.1/")
        .client(client)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(ParseUtils.getCustomGson()))
        .build();
  }
}
