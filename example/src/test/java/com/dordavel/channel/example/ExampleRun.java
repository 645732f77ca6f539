/*
 * Starts a stub API and socket server on the ports named in the plug-in's endpoint resources, then
 * runs the example activity, whose boot call reaches that server. It polls with waitUntil until
 * the activity reports a boot status. It then rebuilds, with the same intent, the screen the
 * plug-in asked Android to start. Once shows finds the expected Home texts on that screen, it
 * draws the decor view into a bitmap and writes it as a PNG. The server is stopped whether or not
 * the checks pass.
 */
package com.dordavel.channel.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the example host under Robolectric against the replacement server on the plug-in's api_endpoint and
 * socket_endpoint, lets it open the messenger, and saves a PNG of the lounge's Home tab under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

  @Test
  public void start() throws Exception {
    // Reading the ports from the same string resources the plug-in uses means the plug-in's own
    // requests and socket connection land on this stub without any change to the plug-in.
    ApiServer server = new ApiServer(
        Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).getPort(),
        Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.socket_endpoint)).getPort());
    server.start();
    // setup() takes the activity through its creation lifecycle, so ExampleActivity.onCreate, and
    // with it the boot call, runs inside this line.
    try (ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup()) {
      ExampleActivity activity = controller.get();
      // The boot callback fills bootStatus only after the request to the stub has been answered,
      // so the field stays null until then and must be polled rather than read at once.
      waitUntil(() -> activity.getBootStatus() != null);
      assertEquals(BootStatus.SUCCESS, activity.getBootStatus());

      // The screen the plug-in asked Android to start: the messenger.
      Intent intent = shadowOf(activity).getNextStartedActivity();
      // Robolectric records the intent passed to startActivity instead of starting the activity,
      // so the target class is read from the intent's component and checked to be an Activity.
      Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      // Building the activity with the recorded intent hands it the same extras the plug-in put
      // in.
      try (ActivityController<? extends Activity> messenger = Robolectric.buildActivity(screen, intent).setup()) {
        View decor = messenger.get().getWindow().getDecorView();
        // Capturing only after both texts are shown keeps the image from catching an empty or
        // still-loading Home tab.
        waitUntil(() -> shows(decor, "Example Shop") && shows(decor, "Hi! Ask us anything."));
        File png = new File("target/lounge-home.png").getAbsoluteFile();
        // This passes when target/ already exists or was just created, and fails the test when
        // neither is true.
        assertTrue(png.getParentFile().isDirectory() || png.getParentFile().mkdirs());
        // The configured 360 by 640 dp screen at xxhdpi (3 px per dp) is 1080 by 1920 px, and the
        // decor view, laid out during setup, sets the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode set on the class, draw renders real pixels into the bitmap
        // rather than a blank one.
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
          // PNG is lossless, so the quality argument of 100 has no effect on the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home tab of the messenger saved to " + png);
      }
    } finally {
      // The finally block stops the server even when an assertion or the capture throws, so its
      // ports are not left bound.
      server.stop();
    }
  }

  /**
   * Waits up to 10 seconds of wall-clock time, then fails with "timed out" if the condition still
   * does not hold.
   */
  private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      // Each round runs 10 ms of the main looper's queued and delayed tasks, which is where UI
      // updates and callbacks posted to the main thread run.
      ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(10));
      // The real sleep gives background threads, such as network calls to the stub, time to finish
      // and post their results.
      Thread.sleep(10);
    }
    // A last idle runs anything posted in the final round, so a condition that just became true is
    // seen before the check.
    ShadowLooper.idleMainLooper();
    // A condition that is already true on entry skips the loop and passes after this one idle.
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Whether a shown text view under the view says the text. */
  private static boolean shows(View view, String text) {
    // A TextView counts only when isShown is true, meaning it and every ancestor are visible, and
    // its whole text matches exactly; contentEquals compares the characters even when the text is
    // styled.
    if (view instanceof TextView) {
      return view.isShown() && text.contentEquals(((TextView) view).getText());
    }
    // Other views are searched depth-first, and the search returns true at the first match in any
    // child.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    // Views that are neither a TextView nor a ViewGroup never match.
    return false;
  }
}
