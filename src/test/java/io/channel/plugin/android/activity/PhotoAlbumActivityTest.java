/*
 * Drives the photo album and the download screen under Robolectric. Three image files parsed from
 * JSON are saved into PhotoAlbumStorage, and the integer key it returns goes into the launch
 * intent together with an attachment id. The album opens on that id's page and shows a position
 * counter. It copies the current page's url to the clipboard and hands that url to
 * DownloadActivity. A separate test starts DownloadActivity directly and inspects the request it
 * leaves with the shadow download manager.
 */
package io.channel.plugin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.StubServerRule;
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity;
import com.dordavel.channel.plugin.android.model.rest.File;

import io.channel.com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  private final Context context = RuntimeEnvironment.getApplication();
  // the replacement server, which answers these with 404: the album needs no image to page
  private final String base = context.getString(R.string.api_endpoint) + "files/";

  /**
   * Builds the launch intent. The extra keys, including the spelling attachementId, are the ones
   * PhotoAlbumActivity reads.
   */
  private Intent album(int storageId, String attachmentId) {
    return new Intent(context, PhotoAlbumActivity.class)
        .putExtra("storageId", storageId)
        .putExtra("attachementId", attachmentId);
  }

  /**
   * Saves f1, f2 and f3 in that order and returns the storage key. A page's number is the file's
   * position in this list, so f2 is page 2 of 3.
   */
  private int saveThreeImages() {
    File[] files = new Gson().fromJson("["
        + "{\"id\": \"f1\", \"name\": \"one.png\", \"type\": \"image\", \"url\": \"" + base + "one.png\"},"
        + "{\"id\": \"f2\", \"name\": \"two.png\", \"type\": \"image\", \"url\": \"" + base + "two.png\"},"
        + "{\"id\": \"f3\", \"name\": \"three.png\", \"type\": \"image\", \"url\": \"" + base + "three.png\"}]", File[].class);
    return PhotoAlbumStorage.save(Arrays.asList(files));
  }

  @Test
  public void opensAtTheGivenPhotoPagesCopiesItsLinkAndDownloadsIt() {
    PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class, album(saveThreeImages(), "f2"))
        .setup().get();
    // Runs the queued main-looper tasks so the counter shows the starting page before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    TextView pageInfo = activity.findViewById(R.id.ch_textPhotoAlbumPageInfo);
    assertEquals("2/3", pageInfo.getText().toString());

    ((ViewPager) activity.findViewById(R.id.ch_viewPagerPhotoAlbum)).setCurrentItem(2, false);
    // setCurrentItem takes a zero-based index, so index 2 shows as 3/3. Moving without animation
    // updates the counter at once.
    assertEquals("3/3", pageInfo.getText().toString());

    // Copy and download act on the page now shown, three.png, not on the page the album opened
    // with.
    activity.findViewById(R.id.ch_buttonPhotoAlbumCopyLink).performClick();
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(base + "three.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Link copied to the clipboard.", ShadowToast.getTextOfLatestToast());

    activity.findViewById(R.id.ch_buttonPhotoAlbumDownload).performClick();
    Intent download = shadowOf(activity).getNextStartedActivity();
    assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
    assertEquals(base + "three.png", download.getStringExtra("url"));
    assertEquals("image", download.getStringExtra("EXTRA_TYPE"));
  }

  @Test
  public void anUnknownStorageKeyFinishesAtOnce() {
    int key = saveThreeImages();
    // A key different from the one just returned makes the activity finish during setup.
    assertTrue(Robolectric.buildActivity(PhotoAlbumActivity.class, album(key + 1, "f2")).setup().get().isFinishing());
  }

  @Test
  public void downloadHandsTheFileToTheDownloadServiceAndFinishes() {
    Intent intent = new Intent(context, DownloadActivity.class)
        .putExtra("url", base + "two.png")
        .putExtra("filename", "two.png")
        .putExtra("EXTRA_TYPE", "image");
    DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();

    // Robolectric's shadow records each enqueued request without downloading anything, so the test
    // can count the requests and read them.
    ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    assertEquals(1, downloads.getRequestCount());
    DownloadManager.Request request = downloads.getRequest(0);
    assertEquals(Uri.parse(base + "two.png"), shadowOf(request).getUri());
    // Only the end of the destination path is checked: the image type places the given filename
    // under a Pictures folder.
    assertTrue(shadowOf(request).getDestination().getPath().endsWith("Pictures/two.png"));
    assertTrue(activity.isFinishing());
  }
}
