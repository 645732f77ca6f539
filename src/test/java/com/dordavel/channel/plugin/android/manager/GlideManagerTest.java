/*
 * Checks that the image loader turns a local SVG file into a drawable whose intrinsic size matches
 * the SVG's declared width and height. The test writes a 30 by 20 SVG into a temporary folder and
 * runs the loader's blocking get on a worker thread. The worker puts either the drawable or the
 * exception into a shared holder, while the test thread waits for that holder to fill.
 */
package com.dordavel.channel.plugin.android.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dordavel.channel.plugin.android.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

// real image decoding, so a file no bitmap decoder reads reaches the SVG decoder
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GlideManagerTest {

  /**
   * JUnit deletes the folder, and the SVG written into it, after each test.
   */
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void anSvgLoadsAsADrawableOfItsSize() throws Exception {
    File svg = folder.newFile("icon.svg");
    Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"30\" height=\"20\">"
        + "<rect width=\"30\" height=\"20\" fill=\"#ff0000\"/></svg>").getBytes(StandardCharsets.UTF_8));
    Context context = RuntimeEnvironment.getApplication();
    AtomicReference<Object> result = new AtomicReference<>();
    // Glide's blocking get() runs off the main thread; its callbacks need the main looper running
    new Thread(() -> {
      try {
        // The ten-second timeout bounds the worker, and a timeout or a failed load ends up in the
        // holder as an exception.
        result.set(GlideManager.with(context).load(svg.getPath()).get(10, TimeUnit.SECONDS));
      } catch (Exception e) {
        result.set(e);
      }
    }).start();
    StubServerRule.waitUntil(() -> result.get() != null);

    // If the worker stored an exception, this cast throws instead of reaching the size assertions.
    Drawable drawable = (Drawable) result.get();
    assertEquals(30, drawable.getIntrinsicWidth());
    assertEquals(20, drawable.getIntrinsicHeight());
  }
}
