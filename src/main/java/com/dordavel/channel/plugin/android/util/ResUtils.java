package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.open.option.Language;

import io.channel.plugin.android.store.AppearanceStore;
import io.channel.plugin.android.util.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The plug-in's texts by key (assets/ch_strings.properties) and its colours in the appearance it shows.
 */
public class ResUtils {

  /**
   * Null until the first call that has a context reads the file; a failed read leaves it null and
   * is tried again on the next call.
   */
  @Nullable
  private static Properties texts;

  public static String getString(@Nullable String key) {
    return getString(ChannelIO.getAppContext(), key);
  }

  /**
   * The text for a key, or the key itself when there is none.
   */
  public static String getString(@Nullable Context context, @Nullable String key) {
    if (key == null) {
      // A null key reads as an empty text.
      return "";
    }
    Properties properties = texts(context);
    // Without texts (no context yet, or a failed read), every key comes back as itself.
    return properties != null ? properties.getProperty(key, key) : key;
  }

  /**
   * The text for a key in a language; the runtime texts hold a single language, so every language reads the same.
   */
  public static String getString(@Nullable Context context, @Nullable Language language, @Nullable String key) {
    return getString(context, key);
  }

  @Nullable
  private static synchronized Properties texts(@Nullable Context context) {
    if (texts == null && context != null) {
      try (InputStream in = context.getAssets().open("ch_strings.properties")) {
        Properties properties = new Properties();
        // Read as UTF-8; Properties.load on a plain stream would read ISO-8859-1.
        properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        texts = properties;
      } catch (IOException e) {
        L.e(e.getMessage());
      }
    }
    return texts;
  }

  /**
   * The text shown for a name that is not known.
   */
  public static String getUnknown(@Nullable Context context) {
    return getString(context, "ch.unknown");
  }

  public static float getDimen(Context context, @DimenRes int resId) {
    return context.getResources().getDimension(resId);
  }

  public static int getColor(Context context, @ColorRes int resId) {
    return ContextCompat.getColor(context, resId);
  }

  /**
   * The colour as the plug-in's appearance (light, dark or the system's) shows it.
   */
  @ColorInt
  public static int getThemedColor(Context context, @ColorRes int resId) {
    // Dark or light follows the plug-in's appearance setting, which may differ from the app's own
    // mode.
    boolean dark = ThemeUtils.isShownInDarkTheme(context, AppearanceStore.get().getAppearance().get());
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    // Clears the night bits and sets the chosen mode, keeping the rest of uiMode.
    configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
        | (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
    // A context with that configuration resolves the colour from the night or day resources,
    // whatever the caller's own mode is.
    return ContextCompat.getColor(context.createConfigurationContext(configuration), resId);
  }
}
