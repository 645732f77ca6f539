/*
 * Builds network calls against the plugin's REST services and wraps each one in either Api or
 * ApiCaller. The three service interfaces are created through ServiceFactory on first request and
 * kept in static fields shared by all calls. An Api instance wraps an Observable with buffering,
 * background subscription and main-thread delivery. Callers may tag it with runBy and cancelBy
 * before run, which passes the stream, the subscriber and the action types to Action.apiSubscribe.
 * The static factory methods build the request observables, and some of them combine several
 * requests with zip and store the results as they arrive.
 */
package com.dordavel.channel.plugin.android.global;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState;
import com.dordavel.channel.plugin.android.model.repo.EmptyRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeMediaRepo;
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.model.repo.TranslationRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.UserRepo;
import com.dordavel.channel.plugin.android.model.rest.AppMessengerUri;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.model.rest.Language;
import com.dordavel.channel.plugin.android.network.ApiCaller;
import com.dordavel.channel.plugin.android.network.ChannelApi;
import com.dordavel.channel.plugin.android.network.HttpStatus;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.ServiceFactory;
import com.dordavel.channel.plugin.android.network.SimpleChannelApi;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.util.BootManager;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.dordavel.okhttp3.RequestBody;
import com.dordavel.retrofit2.HttpException;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import io.channel.plugin.android.network.MediaChannelApi;

import java.util.List;

public class Api<E> {

  /**
   * Each getter below creates its client only while the field is null and reuses it for every
   * later call.
   */
  @Nullable private static ChannelApi channelApi;
  @Nullable private static SimpleChannelApi simpleChannelApi;
  @Nullable private static MediaChannelApi mediaChannelApi;
  /**
   * Set once in the constructor with scheduling already applied; runBy and cancelBy do not change
   * it.
   */
  private Observable<E> observable;
  /**
   * Both fields stay null unless runBy or cancelBy is called, and they are passed unchanged to
   * Action.apiSubscribe.
   */
  @Nullable private ActionType actionType;
  @Nullable private ActionType[] cancelTypes;

  public static ChannelApi getApi() {
    if (channelApi == null) {
      channelApi = ServiceFactory.create();
    }
    return channelApi;
  }

  public static SimpleChannelApi getSimpleApi() {
    if (simpleChannelApi == null) {
      simpleChannelApi = ServiceFactory.simpleCreate();
    }
    return simpleChannelApi;
  }

  public static MediaChannelApi getMediaApi() {
    if (mediaChannelApi == null) {
      mediaChannelApi = ServiceFactory.mediaCreate();
    }
    return mediaChannelApi;
  }

  public static boolean isRunning(ActionType actionType) {
    return Action.isRunning(actionType);
  }

  public Api(Observable<E> observable) {
    // onBackpressureBuffer keeps items when the subscriber falls behind. subscribeOn moves the
    // request onto the IO scheduler, and observeOn delivers results on the Android main thread, so
    // subscribers can update views.
    this.observable = observable
        .onBackpressureBuffer()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Returns this so calls can be chained, for example new Api<>(obs).runBy(type).cancelBy(a,
   * b).run(subscriber). If runBy is called twice, the last call wins.
   */
  public Api<E> runBy(ActionType actionType) {
    this.actionType = actionType;
    return this;
  }

  /**
   * Stores the varargs array as given. Calling it with no arguments stores an empty array, not
   * null.
   */
  public Api<E> cancelBy(ActionType... actionTypes) {
    this.cancelTypes = actionTypes;
    return this;
  }

  public Subscription run(RestSubscriber<E> subscriber) {
    return Action.apiSubscribe(this.observable, subscriber, actionType, cancelTypes);
  }

  /**
   * Uses a plain RestSubscriber for callers that do not need the result.
   */
  public Subscription run() {
    return Action.apiSubscribe(this.observable, new RestSubscriber<E>(), actionType, cancelTypes);
  }

  public static Api<PluginRepo> boot(

      @Nullable BootConfig bootConfig,
      @Nullable BootCallback callback
  ) {
    final String packageName = "com.dordavel.channel.plugin.android";
    final String version = "12.15.0";
    final String phase = "production";
    final String level = "release";

    // Production release builds check the latest package version before booting
    if (CompareUtils.isSame("production", phase) &&
        CompareUtils.isSame("release", level)) {
      // With phase and level set as above, this is the branch taken. The latest-package response
      // first goes through BootManager.isValidVersion; if that returns false, the filter drops it
      // and the stream completes without booting. Only a passing version triggers bootPlugin
      // through flatMap, and the plugin is then checked by isValidPlugin. A subscriber therefore
      // receives a PluginRepo only when both checks pass.
      return new Api<>(Api.getApi()
          .getLatestPackage(packageName, version)
          .filter(it -> BootManager.isValidVersion(it, bootConfig, callback))
          .flatMap(it -> BootManager.bootPlugin(bootConfig))
          .filter(it -> BootManager.isValidPlugin(it, callback)));
    } else {
      // Skips the version check and boots directly, but still drops any plugin that fails
      // isValidPlugin.
      return new Api<>(BootManager.bootPlugin(bootConfig)
          .filter(it -> BootManager.isValidPlugin(it, callback)));
    }
  }

  public static Api<EmptyRepo> sendToken(RequestBody requestBody, String jwt) {
    return new Api<>(getApi().sendToken(requestBody, jwt));
  }

  public static Api<Void> trackEvent(String channelId, String name, String property, String sessionJWT) {
    return new Api<>(getSimpleApi().trackEvent(channelId, name, property, sessionJWT));
  }

  /**
   * Wrapped in ApiCaller, not Api, so the buffering and scheduler chain of the Api constructor
   * does not apply to this stream.
   */
  public static ApiCaller<UserChatsRepo> getUserChats(
      String order,
      String since,
      Integer limit) {
    return new ApiCaller<>(getApi().getUserChats(order, since, limit));
  }

  public static Api<UserRepo> touch(
      String channelId,
      String jwt) {
    return new Api<>(getSimpleApi().touch(channelId, jwt));
  }

  public static Api<UserChatRepo> getPopUpChat(String id) {
    return new Api<>(getApi().getPopUpChat(id));
  }

  public static Api<MessageRepo> sendMessage(
      String userChatId, RequestBody requestBody) {
    return new Api<>(getApi().sendMessage(userChatId, requestBody));
  }

  public static Api<Void> read(String id) {
    return new Api<>(getApi().read(id));
  }

  public static Api<TranslationRepo> getTranslatedMessage(String userChatId, String messageId, String languageCode) {
    return new Api<>(getApi().getTranslatedMessage(userChatId, messageId, languageCode));
  }

  public static Api<List<Country>> getCountries() {
    return new Api<>(getApi().getCountries());
  }

  public static Api<UserRepo> updateUser(RequestBody requestBody) {
    return new Api<>(getApi().updateUser(requestBody));
  }

  /**
   * Same request as updateUser, but wrapped in ApiCaller instead of Api.
   */
  public static ApiCaller<UserRepo> updateUser2(RequestBody requestBody) {
    return new ApiCaller<>(getApi().updateUser(requestBody));
  }

  public static Api<Void> closePopUp() {
    return new Api<>(getApi().closePopUp());
  }

  public static ApiCaller<AppMessengerUri> getMessengerConnect(String appMessengerName) {
    return new ApiCaller<>(getApi().getMessengerConnect(appMessengerName));
  }

  public static Api<Void> sendCampaignClickEvent(String marketingId, String userId, String chatId, @Nullable String url) {
    return new Api<>(getApi().campaignClick(marketingId, userId, chatId, url));
  }

  public static Api<Void> sendCampaignViewEvent(String marketingId, String chatId) {
    return new Api<>(getApi().campaignView(marketingId, chatId));
  }

  public static Api<Void> oneTimeMsgClick(String marketingId, String userId, String chatId, @Nullable String url) {
    return new Api<>(getApi().oneTimeMsgClick(marketingId, userId, chatId, url));
  }

  public static Api<Void> oneTimeMsgView(String marketingId, String chatId) {
    return new Api<>(getApi().oneTimeMsgView(marketingId, chatId));
  }

  public static Api<UserRepo> addTags(@Nullable List<String> tags) {
    return new Api<>(getApi().addTags(tags));
  }

  public static Api<UserRepo> removeTags(@Nullable List<String> tags) {
    return new Api<>(getApi().removeTags(tags));
  }

  public static Api<Void> deleteToken(String key, @Nullable String userId) {
    return new Api<>(getApi().deleteToken(key, userId));
  }

  public static Api<ManagersRepo> getManagers(List<String> managerIds) {
    return new Api<>(getApi().getManagers(managerIds));
  }

  public static ApiCaller<LoungeMediaRepo> getLoungeMedia(
      String channelId, List<String> types
  ) {
    return new ApiCaller<>(getApi().getLoungeMedia(channelId, types));
  }

  public static ApiCaller<MessagesRepo> getMessages(
      String id,
      @Nullable String since,
      Integer limit,
      String order
  ) {
    return new ApiCaller<>(getApi().getMessages(id, since, limit, order));
  }

  public static ApiCaller<MessageRepo> deleteMessage(
      String userChatId, String messageId
  ) {
    return new ApiCaller<>(getApi().deleteMessage(userChatId, messageId));
  }

  public static ApiCaller<MessageRepo> submitWorkflowButton(
      @Nullable String userChatId, String buttonId, String requestId
  ) {
    return new ApiCaller<>(getApi().submitWorkflowButton(userChatId, buttonId, requestId));
  }

  public static ApiCaller<MessageRepo> submitForm(
      String userChatId, String messageId, RequestBody requestBody
  ) {
    return new ApiCaller<>(getApi().submitForm(userChatId, messageId, requestBody));
  }

  /**
   * Same request as read, but wrapped in ApiCaller instead of Api.
   */
  public static ApiCaller<Void> read2(String userChatId) {
    return new ApiCaller<>(getApi().read(userChatId));
  }

  public static ApiCaller<Void> readAll() {
    return new ApiCaller<>(getApi().readAll());
  }

  public static ApiCaller<LoungeChatsRepo> getLoungeData(String channelId, @Nullable String page) {
    // zip pairs the lounge response with the user chats list, which is fetched newest first with
    // no since cursor and a limit of 50. It emits a LoungeChatsRepo only after both requests have
    // returned, and an error in either one fails the whole call.
    return new ApiCaller<>(Observable.zip(
        getApi().getLounge(channelId, page),
        getApi().getUserChats("DESC", null, 50), LoungeChatsRepo::new)
    );
  }

  public static ApiCaller<Void> getOperationsAndOperators(String id) {
    return new ApiCaller<>(
        Observable.zip(
            Api.getApi().getChannelOperations(id).retry(3),
            Api.getApi().getOperators().retry(3),
            (channelOperations, operatorsInfoResponse) -> {
              // Both responses are applied through update as a side effect. The combined value is
              // null, which matches the Void type.
              channelOperations.update();
              operatorsInfoResponse.update();
              return null;
            }
        )
    );
  }

  public static ApiCaller<LoungeBundleState.Idle> getLoungeBundle(
      String channelId, @Nullable String page, @Nullable String mainChatId
  ) {
    // With a main chat ID, three requests are zipped. Without one, only the lounge and the unread
    // chats are fetched, and the bundle is built with a null main chat.
    if (mainChatId != null) {
      return new ApiCaller<>(
          Observable.zip(
              getApi().getLounge(channelId, page).map(lounge -> {
                // set and update run inside map, so each response is stored as soon as it arrives.
                // This happens even if a sibling request later fails and the zip emits nothing.
                lounge.set();
                return lounge;
              }),
              getApi().getUnreadUserChats().map(unreadUserChats -> {
                unreadUserChats.set();
                return unreadUserChats;
              }),
              getApi().getUserChat(mainChatId).map(mainChat -> {
                mainChat.update();
                return mainChat;
              }),
              LoungeBundleState.Idle::newInstance
          )
      ).retryIf(3, 2, throwable -> {
        // The retry predicate returns true only for an HttpException whose status code maps to
        // UNAUTHORIZED. Any other failure returns false, including errors that are not an
        // HttpException.
        if (throwable instanceof HttpException) {
          HttpException exception = (HttpException) throwable;
          return HttpStatus.fromCode(exception.code()) == HttpStatus.UNAUTHORIZED;
        }

        return false;
      });
    } else {
      return new ApiCaller<>(
          Observable.zip(
              getApi().getLounge(channelId, page).map(lounge -> {
                lounge.set();
                return lounge;
              }),
              getApi().getUnreadUserChats().map(unreadUserChats -> {
                unreadUserChats.set();
                return unreadUserChats;
              }),
              (lounge, unreadUserChats) ->
                  LoungeBundleState.Idle.newInstance(lounge, unreadUserChats, null)
          )
      ).retryIf(3, 2, throwable -> {
        // Same predicate as in the branch above; both copies must be changed together to keep the
        // retry behaviour consistent.
        if (throwable instanceof HttpException) {
          HttpException exception = (HttpException) throwable;
          return HttpStatus.fromCode(exception.code()) == HttpStatus.UNAUTHORIZED;
        }

        return false;
      });
    }
  }

  public static ApiCaller<List<Language>> getAvailableLanguages() {
    return new ApiCaller<>(getApi().getAvailableLanguages());
  }

  public static ApiCaller<Void> leaveUserChat(String userChatId) {
    return new ApiCaller<>(getApi().leaveUserChat(userChatId));
  }

  public static ApiCaller<UserChatRepo> createUserChat() {
    return new ApiCaller<>(getApi().createUserChat());
  }

  public static ApiCaller<UserChatRepo> handleUserChat(String userChatId, @Nullable String page) {
    return new ApiCaller<>(getApi().handleUserChat(userChatId, page));
  }
}
