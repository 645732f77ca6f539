package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dordavel.channel.stubs.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the replacement API server once, on the ports the plug-in's api_endpoint and socket_endpoint settings name,
 * and gives each test an initialized plug-in that it shuts down afterwards.
 */
public class StubServerRule extends ExternalResource {

  /**
   * Static, so the server outlives each rule instance and starts once per test JVM. Its settings
   * are reset in before.
   */
  private static ApiServer server;

  public ApiServer server() {
    return server;
  }

  @Override
  protected void before() {
    Application application = RuntimeEnvironment.getApplication();
    if (server == null) {
      server = new ApiServer(Uri.parse(application.getString(R.string.api_endpoint)).getPort(),
          Uri.parse(application.getString(R.string.socket_endpoint)).getPort());
      server.start();
    }
    // Reset for every test, since tests change these settings on the shared server.
    server.setMinimumVersion("0");
    server.setPaymentRequired(false);
    // Initialized here and shut down in after, so each test boots a freshly initialized plug-in.
    ChannelIO.initialize(application);
  }

  @Override
  protected void after() {
    ChannelIO.shutdown();
  }

  /**
   * Runs the main looper until the condition holds (calls answer on other threads), for up to ten seconds.
   */
  public static void waitUntil(BooleanSupplier condition) {
    // A 10-second limit, measured by wall clock.
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Calls from other threads post to the main looper; idling lets them run, and the sleep
      // gives those threads time.
      ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // One more idle, so work queued by the change that met the condition also runs.
    ShadowLooper.idleMainLooper();
  }
}
