package com.dordavel.channel.example;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the example host under Robolectric against the replacement server on the plug-in's api_endpoint and
 * socket_endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

  @Test
  public void start() throws Exception {
    ApiServer server = new ApiServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).getPort(),
        Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.socket_endpoint)).getPort());
    server.start();
    try (ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup()) {
      ExampleActivity activity = controller.get();
      long end = System.currentTimeMillis() + 10_000;
      while (activity.getBootStatus() == null && System.currentTimeMillis() < end) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
      }
      assertEquals(BootStatus.SUCCESS, activity.getBootStatus());
    } finally {
      server.stop();
    }
  }
}
