/*
 * Retrofit interface whose methods each return an Observable that sends the request when
 * subscribed. Boot takes no session; the other two calls take the session JWT as an explicit
 * header.
 */
package com.dordavel.channel.plugin.android.network;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.model.repo.UserRepo;
import com.dordavel.retrofit2.http.Body;
import com.dordavel.retrofit2.http.Header;
import com.dordavel.retrofit2.http.POST;
import com.dordavel.retrofit2.http.PUT;
import com.dordavel.retrofit2.http.Path;
import com.dordavel.retrofit2.http.Query;
import com.dordavel.rx.Observable;

import java.util.Map;

/**
 * The calls made before or beside a session: boot (which hands out the session), event tracking and touch.
 */
public interface SimpleChannelApi {

  /**
   * Retrofit leaves null query and header arguments out of the request; the profile map goes as
   * the JSON body.
   */
  @POST("front/plugins/{pluginKey}/boot")
  Observable<PluginRepo> boot(
      @Nullable @Header("x-language") String language,
      @Path("pluginKey") String pluginKey,
      @Nullable @Query("memberId") String memberId,
      @Nullable @Query("memberHash") String memberHash,
      @Nullable @Query("unsubscribeEmail") Boolean unsubscribeEmail,
      @Nullable @Query("unsubscribeTexting") Boolean unsubscribeTexting,
      @Body Map<String, Object> profile,
      @Nullable @Header("x-veil-id") String veilId);

  /**
   * Void: only success or failure is reported, and no response body is read.
   */
  @POST("front/channels/{channelId}/events")
  Observable<Void> trackEvent(@Path("channelId") String channelId, @Query("name") String name, @Body String property, @Header("x-session") String sessionJWT);

  @PUT("front/channels/{channelId}/touch")
  Observable<UserRepo> touch(@Path("channelId") String channelId, @Header("x-session") String jwt);
}
