package com.dordavel.channel.plugin.android.global;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * The plug-in's own preferences on the device.
 */
public class PrefSupervisor {

  private static final String PREF_NAME = "ch_plugin_preferences";
  private static final String KEY_VEIL_ID = "veil_id";
  private static final String KEY_TRANSLATE_OPTION = "translate_option";
  private static final String KEY_POPUP_ALARM = "popup_alarm";

  /**
   * The id that keeps an anonymous user the same person across boots on this device.
   */
  @Nullable
  public static String getVeilId(@Nullable Context context) {
    // Without a context there is nowhere to keep the id, so null.
    if (context == null) {
      return null;
    }
    SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    String veilId = preferences.getString(KEY_VEIL_ID, null);
    // The first call on a device makes and saves a random UUID; later calls return the same one
    // while app data lasts.
    if (veilId == null) {
      veilId = UUID.randomUUID().toString();
      // apply writes in the background, but later reads in this process already see the new value.
      preferences.edit().putString(KEY_VEIL_ID, veilId).apply();
    }
    return veilId;
  }

  public static void setTranslateOption(Context context, boolean showTranslation) {
    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean(KEY_TRANSLATE_OPTION, showTranslation).apply();
  }

  public static void setPopupAlarm(Context context, boolean raiseSoundVibrate) {
    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean(KEY_POPUP_ALARM, raiseSoundVibrate).apply();
  }

  /**
   * Whether a popup may sound and vibrate; on until the user turns it off in the settings.
   */
  public static boolean isEnabledPopupAlarm(Context context) {
    return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_POPUP_ALARM, true);
  }
}
