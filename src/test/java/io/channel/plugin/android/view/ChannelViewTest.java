/*
 * Drives the plug-in's on-screen views end to end under Robolectric, against the server that
 * StubServerRule provides. Each test boots ChannelIO, then acts as the server by posting messages
 * or campaigns, and waits for the resulting views to appear in the host activity's window. The
 * helpers share the host field: boot starts the host only if no test has started it yet, and it
 * waits for a READY socket before creating a chat, so that later posts from the server can reach
 * the plug-in. The view search walks the decor view, and waitForShown polls that search until a
 * shown view of the wanted type exists.
 */
package io.channel.plugin.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.StubServerRule;
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.channel.plugin.android.enumerate.BubblePosition;
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity;
import io.channel.plugin.android.feature.lounge.LoungeActivity;
import io.channel.plugin.android.open.option.BubbleOption;
import io.channel.plugin.android.presentation.feature.popup.view.BubblePopupView;
import io.channel.plugin.android.presentation.feature.popup.view.FullScreenPopupView;
import io.channel.plugin.android.store.BotStore;
import io.channel.plugin.android.store.PopupStore;
import io.channel.plugin.android.store.SettingsStore;
import io.channel.plugin.android.store.SocketStore;
import io.channel.plugin.android.store.UserStore;
import io.channel.plugin.android.view.button.ChFloatingButton;
import io.channel.plugin.android.view.video.PopupYouTubeVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChannelViewTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  /** A host app's screen, resumed after ChannelIO.initialize (which the rule runs). */
  private ActivityController<Activity> host;

  private void startHost() {
    // setup() takes the activity through create, start and resume, so views the plug-in attaches
    // to its window are in a live hierarchy.
    host = Robolectric.buildActivity(Activity.class).setup();
  }

  private BootConfig config() {
    return BootConfig.create(stubs.server().getPluginKey()).setMemberId("member-popup");
  }

  /** Boots until the socket is ready and opens a chat on the server; returns its id. */
  private String boot(BootConfig config) {
    // A test that needs the host before booting, to ask for the button first, starts it itself;
    // otherwise boot starts it here.
    if (host == null) {
      startHost();
    }
    ChannelIO.boot(config, null);
    // The boot call returns before the socket connects, so this waits; the user id read below is
    // also only set once boot has run.
    StubServerRule.waitUntil(() -> SocketStore.get().getSocketState().get() == SocketStatus.READY);
    // The chat is created on the server directly rather than through the plug-in, and its id is
    // taken from the returned JSON.
    return stubs.server().createUserChat(UserStore.get().getUser().get().getId()).get("id").getAsString();
  }

  private <T extends View> T find(Class<T> type) {
    return find(host.get().getWindow().getDecorView(), type, false);
  }

  /**
   * Depth first, in child order: the view itself if it matches, else the first match among its
   * descendants, else null. With shownOnly, a matching view that is not shown is skipped, but its
   * children are still searched.
   */
  private static <T extends View> T find(View view, Class<T> type, boolean shownOnly) {
    if (type.isInstance(view) && (!shownOnly || view.isShown())) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type, shownOnly);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private <T extends View> T waitForShown(Class<T> type) {
    View screen = host.get().getWindow().getDecorView();
    StubServerRule.waitUntil(() -> find(screen, type, true) != null);
    // The same search as the wait's condition, run once more to return the view it found.
    return find(screen, type, true);
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** A full-screen campaign message from the bot, with the given extra fields. */
  private void postFullScreen(String chatId, String text, JsonObject extras) {
    JsonObject marketing = new JsonObject();
    marketing.addProperty("id", "campaign-1");
    marketing.addProperty("type", "campaign");
    marketing.addProperty("isFullScreen", true);
    // The marketing object with isFullScreen true goes with every full-screen post; the tests that
    // use this helper expect a FullScreenPopupView rather than a bubble.
    extras.add("marketing", marketing);
    // extras is changed in place by the line above, so each call needs its own object.
    stubs.server().postMessage(chatId, "bot", BotStore.get().getDefaultBotId().get(), text, extras);
  }

  @Test
  public void theChannelButtonShowsOnceBootedAndOpensTheLoungeWhichHidesIt() {
    startHost();
    ChannelIO.showChannelButton();
    ChFloatingButton button = find(ChFloatingButton.class);
    // The button is already in the window before boot, but it must stay hidden until boot has
    // finished.
    assertFalse(button.isShown());

    boot(config());
    assertTrue(button.isShown());
    ChannelIO.hideChannelButton();
    // Hiding and showing take effect through the main looper, so it is run before visibility is
    // checked.
    ShadowLooper.idleMainLooper();
    assertFalse(button.isShown());
    ChannelIO.showChannelButton();
    ShadowLooper.idleMainLooper();

    button.performClick();
    // Robolectric does not start the activity: the intent is read from the host's shadow, and the
    // lounge is built from it by hand.
    Intent messenger = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(LoungeActivity.class.getName(), messenger.getComponent().getClassName());
    Robolectric.buildActivity(LoungeActivity.class, messenger).setup();
    // With the lounge resumed, the button in the host's window must be hidden.
    assertFalse(button.isShown());
  }

  @Test
  public void aPushedMessageShowsABubbleThatOpensItsChatOrClosesAndTellsTheServer() {
    String chatId = boot(config().setBubbleOption(new BubbleOption(BubblePosition.BOTTOM, null)));
    stubs.server().postManagerMessage(chatId, "Hello from the team");
    BubblePopupView bubble = waitForShown(BubblePopupView.class);
    assertEquals("Hello from the team", text(bubble, R.id.ch_textMessageContent));
    // At the host's position, and only as high as the bubble and its shade: the rest of the screen keeps its taps.
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bubble.getLayoutParams()).gravity);
    // For example, in a decor view 1000 pixels high, the bubble must be between 1 and 499 pixels
    // high.
    assertTrue(bubble.getHeight() > 0 && bubble.getHeight() < host.get().getWindow().getDecorView().getHeight() / 2);

    // A tap on the bubble body opens ChatActivity for the chat the message came from.
    bubble.findViewById(R.id.ch_rootBubblePopup).performClick();
    Intent chat = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(chatId, chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
    ShadowLooper.idleMainLooper();
    assertFalse(bubble.isShown());

    stubs.server().postManagerMessage(chatId, "Still there?");
    // The same bubble instance comes back for the next message, so the reference held from before
    // is checked again.
    StubServerRule.waitUntil(bubble::isShown);
    assertEquals("Still there?", text(bubble, R.id.ch_textMessageContent));
    bubble.findViewById(R.id.ch_buttonPopUpClose).performClick();
    assertFalse(bubble.isShown());
    assertNull(PopupStore.get().getPopupMessage().get());
    // The close button hides the bubble and clears PopupStore at once; the server calls happen
    // later, so the test waits for the chat's unread count to reach 0 and for a popUp.close event.
    StubServerRule.waitUntil(() -> stubs.server().getSession(chatId).get("unread").getAsInt() == 0
        && stubs.server().getEvents().toString().contains("popUp.close"));
  }

  @Test
  public void aFullScreenPopupPagesBetweenItsImagesAndMakesAPlayerForAYouTubeLink() {
    String chatId = boot(config());
    JsonArray files = new JsonArray();
    for (int i = 1; i <= 2; i++) {
      JsonObject image = new JsonObject();
      image.addProperty("id", "file-" + i);
      image.addProperty("type", "image/png");
      // The checks below use only the adapter's item count and the page label, never the images'
      // content.
      image.addProperty("url", "http://127.0.0.1:1/sale-" + i + ".png");
      files.add(image);
    }
    JsonObject withImages = new JsonObject();
    withImages.add("files", files);
    postFullScreen(chatId, "Our spring sale", withImages);
    FullScreenPopupView popup = waitForShown(FullScreenPopupView.class);
    RecyclerView pages = popup.findViewById(R.id.ch_recyclerFullScreenPopupMedia);
    assertEquals(2, pages.getAdapter().getItemCount());
    assertEquals("1 / 2", text(popup, R.id.ch_textFullScreenPopupPage));

    pages.scrollToPosition(1);
    // The scroll changes the label only after layout, so the label is polled until it reads "2 /
    // 2".
    StubServerRule.waitUntil(() -> text(popup, R.id.ch_textFullScreenPopupPage).equals("2 / 2"));

    JsonObject webPage = new JsonObject();
    webPage.addProperty("id", "page-1");
    webPage.addProperty("url", "https://www.youtube.com/watch?v=dQw4w9WgXcQ");
    webPage.addProperty("publisher", "YouTube");
    JsonObject withVideo = new JsonObject();
    withVideo.add("webPage", webPage);
    // The second popup carries a webPage with a YouTube link instead of files.
    postFullScreen(chatId, "Watch the film", withVideo);
    PopupYouTubeVideoView player = waitForShown(PopupYouTubeVideoView.class);
    // Only the tail of the player's id is checked: the page id, then the v parameter of the link.
    // The full id also serves as the failure message.
    assertTrue(player.getVideoId(), player.getVideoId().endsWith(":page-1:dQw4w9WgXcQ"));
  }

  @Test
  public void noPopupShowsWhileTheBootConfigHidesThemOrTheMessengerIsOpen() {
    // hidePopup is on, so the message still reaches PopupStore, but no bubble view is added to the
    // window.
    String chatId = boot(config().setHidePopup(true));
    stubs.server().postManagerMessage(chatId, "Kept back");
    StubServerRule.waitUntil(() -> PopupStore.get().getPopupMessage().get() != null);
    assertNull(find(BubblePopupView.class));

    // Booting again without hidePopup clears the setting, and the held message then shows as a
    // bubble.
    ChannelIO.boot(config(), null);
    StubServerRule.waitUntil(() -> !SettingsStore.get().getHidePopup().get());
    BubblePopupView bubble = waitForShown(BubblePopupView.class);

    // While another plug-in activity is started, the bubble in the host window hides; pausing and
    // resuming the host makes it show again.
    Robolectric.buildActivity(UnsupportedVersionActivity.class).setup();
    ShadowLooper.idleMainLooper();
    assertFalse(bubble.isShown());
    host.pause().resume();
    ShadowLooper.idleMainLooper();
    assertTrue(bubble.isShown());
  }
}
