/*
 * Opens UnsupportedVersionActivity with no extras and checks its two exits. The refresh button,
 * labelled Update, starts a view intent for this app's store listing, built from the package name,
 * and then finishes the activity. The full-screen close button finishes the activity on its own.
 * Neither test boots the plugin.
 */
package io.channel.plugin.android.feature.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnsupportedVersionActivityTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  @Test
  public void showsTheMessageAndItsRefreshOpensTheAppsStoreListingAndFinishes() {
    UnsupportedVersionActivity activity = Robolectric.buildActivity(UnsupportedVersionActivity.class).setup().get();

    assertEquals("This version of the app is no longer supported. Please update the app.",
        ((TextView) activity.findViewById(R.id.ch_textChannelError)).getText().toString());
    assertEquals("Update", ((TextView) activity.findViewById(R.id.ch_buttonChannelErrorRefresh)).getText().toString());

    // One click both starts the store intent and finishes the activity. The started intent is read
    // from the activity's shadow rather than the application's.
    activity.findViewById(R.id.ch_buttonChannelErrorRefresh).performClick();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void closeFinishes() {
    UnsupportedVersionActivity activity = Robolectric.buildActivity(UnsupportedVersionActivity.class).setup().get();

    // isShown is true only if the button and every one of its ancestors are visible, so a hidden
    // close button fails here before the click.
    assertTrue(activity.findViewById(R.id.ch_buttonErrorFullScreenClose).isShown());
    activity.findViewById(R.id.ch_buttonErrorFullScreenClose).performClick();
    assertTrue(activity.isFinishing());
  }
}
