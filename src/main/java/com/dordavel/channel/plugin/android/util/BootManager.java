/*
 * Runs the boot steps: the boot request, the checks on the package and plugin it returns, and the
 * mapping of network errors to boot statuses. Each check returns false after reporting the
 * matching BootStatus to the optional callback, so a caller can stop at the first failure. The
 * version check also writes to the global, settings and appearance stores. Every callback call
 * passes null as its second argument.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.repo.PackageRepo;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.network.HttpStatus;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.rx.Observable;

import io.channel.plugin.android.store.AppearanceStore;
import io.channel.plugin.android.store.GlobalStore;
import io.channel.plugin.android.store.SettingsStore;

public class BootManager {

  /**
   * Sends the config's language, plugin key, member identity, unsubscribe flags and profile, along
   * with the veil id stored in preferences for the app context.
   */
  public static Observable<PluginRepo> bootPlugin(BootConfig bootConfig) {
    return Api.getSimpleApi()
        .boot(
            bootConfig.getLanguage(),
            bootConfig.getPluginKey(),
            bootConfig.getMemberId(),
            bootConfig.getMemberHash(),
            bootConfig.getUnsubscribeEmail(),
            bootConfig.getUnsubscribeTexting(),
            bootConfig.getProfile(),
            PrefSupervisor.getVeilId(ChannelIO.getAppContext())
        );
  }

  public static boolean isValidVersion(PackageRepo packageRepo /*Nullable*/, BootConfig config, BootCallback callback/*Nullable*/) {
    // Resetting the flag first means a boot that passes this check clears any unsupported state
    // left by an earlier boot.
    GlobalStore.get().isUnsupportedVersion().set(false);
    if (packageRepo == null) {
      L.d("Boot error: package info is not valid");
      if (callback != null) {
        callback.onComplete(BootStatus.UNKNOWN_ERROR, null);
      }
      return false;
    }

    // Before reporting NOT_AVAILABLE_VERSION, the config's language, channel button, popup, bubble
    // and appearance options are still copied into the stores; appearance is copied only when the
    // config has one.
    if (packageRepo.isNeedToUpgrade()) {
      L.d(String.format("Boot error: need to upgrade. current version: %s",
          "12.15.0"));

      GlobalStore.get().isUnsupportedVersion().set(true);

      SettingsStore.get().getLanguage().set(Language.fromString(config.getLanguage()));
      SettingsStore.get().getChannelButtonOptionState().set(config.getChannelButtonOption());
      SettingsStore.get().getHidePopup().set(config.isHidePopup());
      SettingsStore.get().getBubbleOptionState().set(config.getBubbleOption());
      if (config.getAppearance() != null) {
        AppearanceStore.get().getAppearance().set(config.getAppearance());
      }

      if (callback != null) {
        callback.onComplete(BootStatus.NOT_AVAILABLE_VERSION, null);
      }
      return false;
    }

    return true;
  }

  public static boolean isValidPlugin(PluginRepo plugin /*Nullable*/, BootCallback callback /*Nullable*/) {
    if (plugin != null && plugin.isValid()) {
      return true;
    }
    // The log line is written only when there is a callback to notify; with a null callback the
    // method just returns false.
    if (callback != null) {
      L.d("Boot error: plugin is not valid");
      callback.onComplete(BootStatus.UNKNOWN_ERROR, null);
    }
    return false;
  }

  /**
   * Nothing is logged or reported when callback is null. A null exception gives UNKNOWN_ERROR and
   * logs "Unknown error".
   */
  public static void sendNetworkError(BootCallback callback, RetrofitException e) {
    if (callback != null) {
      String errorMessage = "Unknown error";
      if (e != null) {
        errorMessage = e.getMessage();
        BootStatus status;
        // Payment Required is a 4xx status in HTTP, so it has to be checked before
        // is4xxClientError or it would map to ACCESS_DENIED. For example, a not-found response
        // maps to ACCESS_DENIED and a service-unavailable response maps to
        // SERVICE_UNDER_CONSTRUCTION.
        if(e.getHttpStatus() == HttpStatus.PAYMENT_REQUIRED) {
          status = BootStatus.REQUIRE_PAYMENT;
        } else if (e.is4xxClientError()) {
          status = BootStatus.ACCESS_DENIED;
        } else if (e.is5xxServerError()) {
          status = BootStatus.SERVICE_UNDER_CONSTRUCTION;
        } else if (e.isConnectionTimeOutError()) {
          status = BootStatus.NETWORK_TIMEOUT;
        } else {
          status = BootStatus.UNKNOWN_ERROR;
        }
        callback.onComplete(status, null);
      } else {
        callback.onComplete(BootStatus.UNKNOWN_ERROR, null);
      }
      L.d(String.format("Boot error: %s", errorMessage));
    }
  }
}
