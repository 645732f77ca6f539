package com.dordavel.channel.example;

import android.app.Application;

import com.dordavel.channel.plugin.android.ChannelIO;

/**
 * A host app: it initializes the plug-in once.
 */
public class ExampleApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // Application.onCreate runs before any activity is created, so the plug-in follows every host
    // screen.
    ChannelIO.initialize(this);
  }
}
