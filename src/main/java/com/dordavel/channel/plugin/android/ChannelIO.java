package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.global.Action;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.open.listener.ChannelPluginListener;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.util.BootManager;
import com.dordavel.channel.plugin.android.util.IntentUtils;

import io.channel.plugin.android.feature.error.UnsupportedVersionActivity;
import io.channel.plugin.android.feature.lounge.LoungeActivity;
import io.channel.plugin.android.global.ChannelActivityLifecycleCallbacks;
import io.channel.plugin.android.global.ChannelFrontJWT;
import io.channel.plugin.android.socket.SocketManager;
import io.channel.plugin.android.store.AppearanceStore;
import io.channel.plugin.android.store.BotStore;
import io.channel.plugin.android.store.ChannelStore;
import io.channel.plugin.android.store.GlobalStore;
import io.channel.plugin.android.store.SettingsStore;
import io.channel.plugin.android.store.UserStore;
import io.channel.plugin.android.store.base.Store;

/**
 * What a host app calls: initialize once with its Application, then boot with its plugin key.
 */
public class ChannelIO {

  @Nullable
  private static Application application;
  @Nullable
  private static ChannelPluginListener listener;

  /**
   * Also starts following the host's activities, to lay the channel button and the popups over its screens.
   */
  public static void initialize(Application application) {
    // Callbacks are registered only when the application changes, so a second initialize with the
    // same one does not follow each activity twice.
    if (ChannelIO.application != application) {
      application.registerActivityLifecycleCallbacks(new ChannelActivityLifecycleCallbacks());
    }
    ChannelIO.application = application;
  }

  @Nullable
  public static Context getAppContext() {
    return application;
  }

  public static void setListener(@Nullable ChannelPluginListener listener) {
    ChannelIO.listener = listener;
  }

  @Nullable
  public static ChannelPluginListener getListener() {
    return listener;
  }

  /**
   * Checks the plug-in's version, boots the plugin, fills the stores and connects the socket; the callback hears the
   * status and, on success, the user.
   */
  public static void boot(BootConfig bootConfig, @Nullable BootCallback callback) {
    Api.boot(bootConfig, callback).run(new RestSubscriber<PluginRepo>() {
      @Override
      public void onSuccess(PluginRepo repo) {
        // The JWT is set before the stores are filled and the socket connects; shutdown clears it
        // again.
        ChannelFrontJWT.setJwt(repo.getSessionJWT());
        ChannelStore.get().getChannelState().set(repo.getChannel());
        UserStore.get().getUser().set(repo.getUser());
        // A plugin with no bot leaves the bot store and the default bot id as they were.
        if (repo.getBot() != null) {
          BotStore.get().getBots().upsert(repo.getBot());
          BotStore.get().getDefaultBotId().set(repo.getBot().getId());
        }
        // A language given in BootConfig wins; without one, the user's language from the server is
        // used.
        SettingsStore.get().getLanguage().set(Language.fromString(
            bootConfig.getLanguage() != null ? bootConfig.getLanguage() : repo.getUser().getLanguage()));
        SettingsStore.get().getChannelButtonOptionState().set(bootConfig.getChannelButtonOption());
        SettingsStore.get().getHidePopup().set(bootConfig.isHidePopup());
        SettingsStore.get().getBubbleOptionState().set(bootConfig.getBubbleOption());
        // With no appearance in BootConfig, the stored appearance is kept.
        if (bootConfig.getAppearance() != null) {
          AppearanceStore.get().getAppearance().set(bootConfig.getAppearance());
        }
        // The socket connects only after every store is filled, and the callback hears SUCCESS
        // last.
        SocketManager.get().connect();
        if (callback != null) {
          callback.onComplete(BootStatus.SUCCESS, repo.getUser());
        }
      }

      @Override
      public void onError(Throwable e) {
        // Every error reaches the callback through BootManager, wrapped as a RetrofitException.
        BootManager.sendNetworkError(callback, RetrofitException.from(e));
      }
    });
  }

  /**
   * Opens the messenger (the lounge), or the unsupported-version screen while this version must be updated.
   */
  public static void showMessenger(Context context) {
    // Checked on each call, so once the version is marked unsupported the update screen opens
    // instead of the lounge.
    Class<?> screen = GlobalStore.get().isUnsupportedVersion().get()
        ? UnsupportedVersionActivity.class
        : LoungeActivity.class;
    IntentUtils.setNextActivity(context, screen).setTransition(Transition.SLIDE_FROM_BOTTOM).startActivity();
  }

  /**
   * Shows the channel button on the host's screens while the plug-in is booted.
   */
  public static void showChannelButton() {
    // Only the flag in SettingsStore changes here.
    SettingsStore.get().getShowLauncher().set(true);
  }

  public static void hideChannelButton() {
    SettingsStore.get().getShowLauncher().set(false);
  }

  /**
   * Opens the chat with the id, or a new chat when it is null.
   */
  public static void openChat(Context context, @Nullable String chatId) {
    ChatActivity.open(context, chatId, Transition.SLIDE_FROM_RIGHT);
  }

  /**
   * Closes the plug-in's screens and the socket and forgets the booted user.
   */
  public static void shutdown() {
    // Screens are told to close first; then the socket stops, the JWT is cleared and the stores
    // are emptied.
    Action.invoke(ActionType.SHUTDOWN);
    SocketManager.get().disconnect();
    ChannelFrontJWT.setJwt(null);
    Store.destroy();
  }
}
