package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import androidx.annotation.Nullable;

import io.channel.plugin.android.util.ThemeUtils;

public class ContextUtils {

  /**
   * The context with its theme, its night mode set by the plug-in's appearance (light, dark or the system's).
   */
  public static Context copyThemedContextFrom(Context context) {
    boolean dark = ThemeUtils.isShownInDarkTheme(context);
    // A copy, so the original context's resources keep their configuration.
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    // Only the night bits are replaced; the other uiMode bits, such as the device type, stay.
    configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
        | (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
    ContextThemeWrapper themedContext = new ContextThemeWrapper(context, context.getTheme());
    // This must run before the wrapper's resources are first used, or it throws.
    themedContext.applyOverrideConfiguration(configuration);
    return themedContext;
  }

  /**
   * The activity a context belongs to, looking through wrappers; null when there is none.
   */
  @Nullable
  public static Activity getActivity(@Nullable Context context) {
    // A base that is not a wrapper, such as the application's, ends the walk with null.
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }
}
