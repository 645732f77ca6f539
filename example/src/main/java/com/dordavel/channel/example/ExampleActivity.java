package com.dordavel.channel.example;

import android.app.Activity;
import android.os.Bundle;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;

/**
 * The host's screen: it boots the plug-in with its plugin key, prints the boot status and, once booted, opens the
 * messenger.
 */
public class ExampleActivity extends Activity {

  public static final String PLUGIN_KEY = "test-plugin-key";

  /**
   * Volatile so a read from another thread sees the last status written; it stays null until the
   * boot callback runs.
   */
  private volatile BootStatus bootStatus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ChannelIO.boot(BootConfig.create(PLUGIN_KEY), (status, user) -> {
      bootStatus = status;
      System.out.println("Boot status: " + status + (user != null ? " (user " + user.getId() + ")" : ""));
      // The messenger opens only on SUCCESS; any other status leaves this screen as it is.
      if (status == BootStatus.SUCCESS) {
        ChannelIO.showMessenger(this);
      }
    });
  }

  public BootStatus getBootStatus() {
    return bootStatus;
  }
}
