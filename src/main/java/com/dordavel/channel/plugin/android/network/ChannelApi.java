/*
 * Retrofit declarations of the service calls, each returning an Rx Observable that sends its
 * request when subscribed. Answers are read into repo types, plain models, response types, or Void
 * where only success or failure matters. A nullable query parameter is left out of the URL when it
 * is null, and a List query parameter is sent once per item.
 */
package com.dordavel.channel.plugin.android.network;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.repo.EmptyRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeMediaRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeRepo;
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.repo.PackageRepo;
import com.dordavel.channel.plugin.android.model.repo.TranslationRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.UserRepo;
import com.dordavel.channel.plugin.android.model.rest.AppMessengerUri;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.model.rest.Language;
import com.dordavel.okhttp3.RequestBody;
import com.dordavel.retrofit2.http.Body;
import com.dordavel.retrofit2.http.DELETE;
import com.dordavel.retrofit2.http.GET;
import com.dordavel.retrofit2.http.Header;
import com.dordavel.retrofit2.http.PATCH;
import com.dordavel.retrofit2.http.POST;
import com.dordavel.retrofit2.http.PUT;
import com.dordavel.retrofit2.http.Path;
import com.dordavel.retrofit2.http.Query;
import com.dordavel.rx.Observable;

import io.channel.plugin.android.model.response.ChannelOperationsResponse;
import io.channel.plugin.android.model.response.OperatorsResponse;
import io.channel.plugin.android.model.response.ProfileSchemaResponse;

import java.util.List;

/**
 * The service's front API as the legacy Rx calls of {@link com.dordavel.channel.plugin.android.global.Api} use it.
 * The session of the booted user travels in the x-session header (ServiceFactory adds it).
 */
public interface ChannelApi {

  /**
   * Outside front/. The path takes a package name and a version, and the answer says whether an
   * upgrade is needed.
   */
  @GET("packages/{packageName}/versions/{version}")
  Observable<PackageRepo> getLatestPackage(@Path("packageName") String packageName, @Path("version") String version);

  /**
   * The only call here that takes the session as an argument; it is sent as jwt in the x-session
   * header.
   */
  @PUT("front/push-tokens")
  Observable<EmptyRepo> sendToken(@Body RequestBody requestBody, @Header("x-session") String jwt);

  /**
   * order, an optional since and limit shape the list; the UserChatsRepo answer carries a next
   * string.
   */
  @GET("front/user-chats")
  Observable<UserChatsRepo> getUserChats(@Query("order") String order, @Nullable @Query("since") String since, @Query("limit") Integer limit);

  /**
   * Sends no body. The new chat comes back in a UserChatRepo together with its session and
   * message.
   */
  @POST("front/user-chats")
  Observable<UserChatRepo> createUserChat();

  @GET("front/user-chats/unread")
  Observable<UserChatsRepo> getUnreadUserChats();

  /**
   * Same endpoint and answer type as getUserChat; only the method name differs.
   */
  @GET("front/user-chats/{userChatId}")
  Observable<UserChatRepo> getPopUpChat(@Path("userChatId") String userChatId);

  @GET("front/user-chats/{userChatId}")
  Observable<UserChatRepo> getUserChat(@Path("userChatId") String userChatId);

  /**
   * The body is the message to post; the answer is a MessageRepo with the message, its chat and
   * its session.
   */
  @POST("front/user-chats/{userChatId}/messages")
  Observable<MessageRepo> sendMessage(@Path("userChatId") String userChatId, @Body RequestBody requestBody);

  /**
   * A Void answer: only whether the request succeeded is observed.
   */
  @PUT("front/user-chats/{userChatId}/read")
  Observable<Void> read(@Path("userChatId") String userChatId);

  @PUT("front/user-chats/read-all")
  Observable<Void> readAll();

  /**
   * language goes in the query, matching the three parts of TranslationInfo.createKey.
   */
  @GET("front/user-chats/{userChatId}/messages/{messageId}/translate")
  Observable<TranslationRepo> getTranslatedMessage(@Path("userChatId") String userChatId, @Path("messageId") String messageId, @Query("language") String language);

  /**
   * Outside front/, and the answer is a plain list rather than a repo.
   */
  @GET("countries")
  Observable<List<Country>> getCountries();

  /**
   * A PATCH from a request body; the answer is a UserRepo, whose update sets UserStore's user.
   */
  @PATCH("front/users/me")
  Observable<UserRepo> updateUser(@Body RequestBody requestBody);

  @PUT("front/users/me/pop-up/close")
  Observable<Void> closePopUp();

  @GET("front/app-messengers/{appMessengerName}/connect")
  Observable<AppMessengerUri> getMessengerConnect(@Path("appMessengerName") String appMessengerName);

  /**
   * Click reports send userId, userChatId and an optional url, while view reports send only
   * userChatId. The one-time message calls take the same parameters.
   */
  @POST("front/marketing/campaigns/{marketingId}/click")
  Observable<Void> campaignClick(@Path("marketingId") String marketingId, @Query("userId") String userId, @Query("userChatId") String userChatId, @Nullable @Query("url") String url);

  @POST("front/marketing/campaigns/{marketingId}/view")
  Observable<Void> campaignView(@Path("marketingId") String marketingId, @Query("userChatId") String userChatId);

  @POST("front/marketing/one-time-msgs/{marketingId}/click")
  Observable<Void> oneTimeMsgClick(@Path("marketingId") String marketingId, @Query("userId") String userId, @Query("userChatId") String userChatId, @Nullable @Query("url") String url);

  @POST("front/marketing/one-time-msgs/{marketingId}/view")
  Observable<Void> oneTimeMsgView(@Path("marketingId") String marketingId, @Query("userChatId") String userChatId);

  /**
   * A null tags list sends no tags parameter. removeTags sends the same list with DELETE, and both
   * calls answer with the user.
   */
  @PATCH("front/users/me/tags")
  Observable<UserRepo> addTags(@Nullable @Query("tags") List<String> tags);

  @DELETE("front/users/me/tags")
  Observable<UserRepo> removeTags(@Nullable @Query("tags") List<String> tags);

  @DELETE("front/push-tokens/{key}")
  Observable<Void> deleteToken(@Path("key") String key, @Nullable @Query("userId") String userId);

  /**
   * The answer is a ManagersRepo, so on update the managers it carries go to ManagerStore.
   */
  @GET("front/managers")
  Observable<ManagersRepo> getManagers(@Query("managerIds") List<String> managerIds);

  /**
   * Each entry in types is sent in the query; on update, the answer sets MediumLinkStore's links.
   */
  @GET("front/channels/{channelId}/lounge-media")
  Observable<LoungeMediaRepo> getLoungeMedia(@Path("channelId") String channelId, @Query("types") List<String> types);

  /**
   * The same optional since and the same limit as the chat list, plus order; the MessagesRepo
   * answer has next and prev.
   */
  @GET("front/user-chats/{userChatId}/messages")
  Observable<MessagesRepo> getMessages(@Path("userChatId") String userChatId, @Nullable @Query("since") String since, @Query("limit") Integer limit, @Query("order") String order);

  @DELETE("front/user-chats/{userChatId}/messages/{messageId}")
  Observable<MessageRepo> deleteMessage(@Path("userChatId") String userChatId, @Path("messageId") String messageId);

  /**
   * Only query parameters and no body; userChatId is marked nullable.
   */
  @POST("front/workflow-buttons")
  Observable<MessageRepo> submitWorkflowButton(@Nullable @Query("userChatId") String userChatId, @Query("buttonId") String buttonId, @Query("requestId") String requestId);

  /**
   * The body carries the form submission for one message; the answer returns the message with its
   * chat and session.
   */
  @PUT("front/user-chats/{userChatId}/messages/{messageId}/form")
  Observable<MessageRepo> submitForm(@Path("userChatId") String userChatId, @Path("messageId") String messageId, @Body RequestBody requestBody);

  /**
   * page is optional. LoungeRepo.set also pushes the channel to ChannelStore.
   */
  @GET("front/channels/{channelId}/lounge")
  Observable<LoungeRepo> getLounge(@Path("channelId") String channelId, @Nullable @Query("page") String page);

  @GET("front/channels/{channelId}/operations")
  Observable<ChannelOperationsResponse> getChannelOperations(@Path("channelId") String channelId);

  @GET("front/operators")
  Observable<OperatorsResponse> getOperators();

  @GET("front/languages")
  Observable<List<Language>> getAvailableLanguages();

  @DELETE("front/user-chats/{userChatId}")
  Observable<Void> leaveUserChat(@Path("userChatId") String userChatId);

  /**
   * A POST with no body and an optional page; the chat comes back as a UserChatRepo.
   */
  @POST("front/user-chats/{userChatId}/handle")
  Observable<UserChatRepo> handleUserChat(@Path("userChatId") String userChatId, @Nullable @Query("page") String page);

  @GET("front/channels/{channelId}/follow-up-schemas")
  Observable<ProfileSchemaResponse> getFollowUpSchemas(@Path("channelId") String channelId);
}
