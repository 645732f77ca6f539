package com.dordavel.channel.plugin.android.util.draw;

import android.app.KeyguardManager;
import android.content.Context;

import com.dordavel.channel.plugin.android.ChannelIO;

public class Display {

  /**
   * Whether the device shows its lock screen (nothing of the plug-in is in front then).
   */
  public static boolean isLocked() {
    // Before an app context exists the device is reported as not locked.
    Context context = ChannelIO.getAppContext();
    KeyguardManager keyguardManager =
        context != null ? (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE) : null;
    // A missing keyguard service also reads as not locked.
    return keyguardManager != null && keyguardManager.isKeyguardLocked();
  }
}
