/*
 * Exercises the chat screen's core flows against the rule's server: showing history and sending
 * text, a closed chat leading to a new chat with handling buttons, and two picked images whose
 * failed upload is sent again on a tap. Each test boots with the same member id, creates a user
 * chat and opens it through ChannelIO.openChat; start checks that the started intent targets
 * ChatActivity before Robolectric builds it. Items are copied out of ChatAdapter's list so that
 * later updates don't change a snapshot, while rows come from forcing a fixed-size layout. The
 * Photos provider types and names the picked image URIs, whose bytes the test registers with the
 * resolver.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.StubServerRule;
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation;
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendFilesItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendTextItem;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.google.gson.JsonElement;

import io.channel.plugin.android.activity.PhotoAlbumActivity;
import io.channel.plugin.android.feature.chat.viewholder.ChatPlaceholderHolder;
import io.channel.plugin.android.store.ManagerStore;
import io.channel.plugin.android.store.SocketStore;
import io.channel.plugin.android.store.UserStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  private final Application application = RuntimeEnvironment.getApplication();

  private String boot() {
    // Every test boots as the same member. The user id is read only after the socket is READY.
    ChannelIO.boot(BootConfig.create(stubs.server().getPluginKey()).setMemberId("member-chat"), null);
    StubServerRule.waitUntil(() -> SocketStore.get().getSocketState().get() == SocketStatus.READY);
    return UserStore.get().getUser().get().getId();
  }

  /** Starts the screen the plug-in asked Android to start. */
  private ChatActivity start(Intent intent) {
    // Checking the component first makes a wrong target fail here with a clear message.
    assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
  }

  private ChatActivity open(String chatId) {
    ChannelIO.openChat(application, chatId);
    return start(shadowOf(application).getNextStartedActivity());
  }

  private static List<Object> items(ChatActivity activity) {
    RecyclerView recycler = activity.findViewById(R.id.ch_recyclerViewChat);
    // The copy is a snapshot, so a waited-for condition or an index read isn't affected by the
    // adapter changing afterwards.
    return new ArrayList<>(((ChatAdapter) recycler.getAdapter()).getItems());
  }

  /** The rows as laid out now, without running the main looper. */
  private static List<View> rows(ChatActivity activity) {
    RecyclerView recycler = activity.findViewById(R.id.ch_recyclerViewChat);
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    // Every adapter position must get a holder within the 4000 px height, or the loop throws on
    // itemView.
    recycler.layout(0, 0, 1080, 4000);
    List<View> rows = new ArrayList<>();
    for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
      rows.add(recycler.findViewHolderForAdapterPosition(i).itemView);
    }
    return rows;
  }

  private static String text(View row, int id) {
    TextView view = row.findViewById(id);
    // Null covers both a missing view and a hidden one, so assertNull on the sending state means
    // it is no longer shown.
    return view == null || !view.isShown() ? null : view.getText().toString();
  }

  private boolean serverHolds(String chatId, String personType, String text) {
    for (JsonElement m : stubs.server().getMessages(chatId)) {
      // Each stored message must carry string personType and plainText fields. The first message
      // matching both returns true.
      if (personType.equals(m.getAsJsonObject().get("personType").getAsString())
          && text.equals(m.getAsJsonObject().get("plainText").getAsString())) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void aChatShowsItsMessagesSendsTextAndReceivesTheReply() {
    String userId = boot();
    String chatId = stubs.server().createUserChat(userId).get("id").getAsString();
    stubs.server().postMessage(chatId, "user", userId, "Where is my order?", null);
    // The manager's personId is kept to look up the expected title name in ManagerStore.
    String managerId = stubs.server().postManagerMessage(chatId, "Let me check.").get("personId").getAsString();

    ChatActivity activity = open(chatId);
    // Three items: the placeholder plus the two posted messages.
    StubServerRule.waitUntil(() -> items(activity).size() == 3);
    RecyclerView recycler = activity.findViewById(R.id.ch_recyclerViewChat);
    List<View> rows = rows(activity);
    assertTrue(recycler.getChildViewHolder(rows.get(0)) instanceof ChatPlaceholderHolder);
    assertEquals("Where is my order?", text(rows.get(1), R.id.ch_textMessageHolder));
    assertEquals("Let me check.", text(rows.get(2), R.id.ch_textMessageHolder));
    // The chat's assignee names it.
    assertEquals(ManagerStore.get().getManagers().get(managerId).getName(),
        ((TextView) activity.findViewById(R.id.ch_textChatTitleName)).getText().toString());

    // Only blanks: there is nothing to send.
    TextView input = activity.findViewById(R.id.ch_editChatInput);
    View send = activity.findViewById(R.id.ch_buttonChatInputSend);
    input.setText("   ");
    // Text of only spaces hides the send button.
    assertFalse(send.isShown());
    send.performClick();
    // A click anyway adds no item; the count stays at 3.
    assertEquals(3, items(activity).size());

    input.setText("hello");
    assertTrue(send.isShown());
    send.performClick();
    List<Object> pending = items(activity);
    // The send shows at once as a pending SendTextItem at the end, before the server answers.
    assertTrue(pending.get(pending.size() - 1) instanceof SendTextItem);
    List<View> pendingRows = rows(activity);
    assertEquals("hello", text(pendingRows.get(3), R.id.ch_textMessageHolder));
    assertEquals("Sending…", text(pendingRows.get(3), R.id.ch_textMessageHolderSendingState));

    // The pending item is replaced in place: the count stays 4, and index 3 becomes a
    // ChatMessageItem.
    StubServerRule.waitUntil(() -> {
      List<Object> now = items(activity);
      return now.size() == 4 && now.get(3) instanceof ChatMessageItem;
    });
    assertTrue(serverHolds(chatId, "user", "hello"));
    // Once delivered, the row no longer shows a sending state.
    assertNull(text(rows(activity).get(3), R.id.ch_textMessageHolderSendingState));

    // The manager's reply comes over the socket.
    stubs.server().postManagerMessage(chatId, "Found it, it ships today.");
    // The server posts the reply and the screen picks it up as a fifth item without any action
    // from the test.
    StubServerRule.waitUntil(() -> items(activity).size() == 5);
    assertEquals("Found it, it ships today.", text(rows(activity).get(4), R.id.ch_textMessageHolder));

    // The navigation bar's back button leaves the chat.
    activity.getWindow().getDecorView().findViewWithTag(GlobalNavigation.Button.BACK).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aClosedChatOffersANewChatWhoseHandlingButtonIsPostedOnce() {
    String userId = boot();
    String chatId = stubs.server().createUserChat(userId).get("id").getAsString();
    stubs.server().postManagerMessage(chatId, "Anything else?");
    // The chat is closed after the manager's message, so the screen opens it as closed.
    stubs.server().closeUserChat(chatId);

    ChatActivity closed = open(chatId);
    View block = closed.findViewById(R.id.ch_viewChatInteractionInputBlock);
    // For a closed chat, the input block replaces the text input and offers a new chat.
    StubServerRule.waitUntil(block::isShown);
    assertFalse(closed.findViewById(R.id.ch_editChatInput).isShown());
    View newChat = closed.findViewById(R.id.ch_buttonChatInputBlockNewChat);
    assertTrue(newChat.isShown());

    newChat.performClick();
    // New chat starts another ChatActivity from the closed one, and its intent is built in the
    // same way.
    ChatActivity fresh = start(shadowOf(closed).getNextStartedActivity());
    StubServerRule.waitUntil(() -> items(fresh).stream().anyMatch(it -> it instanceof HandlingButtonItem));
    List<View> rows = rows(fresh);
    // The last row holds the handling buttons.
    View buttons = rows.get(rows.size() - 1);
    TextView order = buttons.findViewById(R.id.ch_textHandlingButton);
    assertNotNull(order);
    assertEquals("Order status", order.getText().toString());

    order.performClick();
    List<View> afterClick = rows(fresh);
    // The tap hides the buttons row at once, before the server answers.
    assertEquals(View.GONE, afterClick.get(afterClick.size() - 1).getVisibility());
    // The wait requires both that the buttons item is removed and that the count is 4, so the
    // choice is posted once and not added again.
    StubServerRule.waitUntil(() -> items(fresh).stream().noneMatch(it -> it instanceof HandlingButtonItem)
        && items(fresh).size() == 4);
    // The chosen label becomes the user's message at index 2.
    ChatMessageItem choice = (ChatMessageItem) items(fresh).get(2);
    assertEquals("Order status", choice.getMessage().getPlainText());
    // The server holds it under the new chat's id, read from the message itself.
    assertTrue(serverHolds(choice.getMessage().getChatId(), "user", "Order status"));
  }

  /** Names content://chat-test-photos/{name} {name}.png, a PNG image; the test registers its bytes. */
  public static class Photos extends ContentProvider {
    /**
     * Returning true tells the system that the provider loaded.
     */
    @Override public boolean onCreate() {
      return true;
    }

    @Override public String getType(Uri uri) {
      return "image/png";
    }

    /**
     * Projection, selection and order are ignored. Each query returns one DISPLAY_NAME row, which
     * gives the red.png and blue.png names asserted later.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      cursor.addRow(new Object[] {uri.getLastPathSegment() + ".png"});
      return cursor;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void twoPickedImagesAreUploadedAndSentAsOneMessageAndAFailedSendIsSentAgainOnTap() throws IOException {
    String userId = boot();
    String chatId = stubs.server().createUserChat(userId).get("id").getAsString();
    // The provider is registered under the authority that the picked URIs use.
    Robolectric.setupContentProvider(Photos.class, "chat-test-photos");
    ClipData picked = null;
    byte[] blue = null;
    for (String name : new String[] {"red", "blue"}) {
      Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
      // Each name gets its own fill colour, so the two images have different bytes.
      bitmap.eraseColor(name.equals("red") ? 0xffd03030 : 0xff3050d0);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
      byte[] bytes = png.toByteArray();
      // After the loop this holds the last image's bytes, blue's, which are compared with the
      // download later.
      blue = bytes;
      // The provider types and names the picked photos; their bytes are registered with the resolver.
      Uri uri = Uri.parse("content://chat-test-photos/" + name);
      // The supplier makes a new stream for each open, so the retry can read the image again.
      shadowOf(application.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
      if (picked == null) {
        // The first URI starts the clip, and the second is appended, which keeps the order red
        // then blue.
        picked = ClipData.newRawUri(null, uri);
      } else {
        picked.addItem(new ClipData.Item(uri));
      }
    }
    stubs.server().postManagerMessage(chatId, "Could you send us photos of it?");
    ChatActivity activity = open(chatId);
    // Two items: the placeholder and the manager's request.
    StubServerRule.waitUntil(() -> items(activity).size() == 2);

    // The upload fails: the row shows as failed.
    String upload = "cht/v1/pri-file/{channelId}/user-chats/{userChatId}/message/{fileName}";
    // With the upload route down, the file upload fails.
    stubs.server().setRouteDown(upload, true);
    activity.findViewById(R.id.ch_buttonChatInputAttach).performClick();
    // The attach button starts a chooser for a result. Its wrapped intent must allow picking
    // several items.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    Intent result = new Intent();
    result.setClipData(picked);
    // Delivering the two-item clip as the chooser's result hands both images to the screen.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
    assertTrue(items(activity).get(2) instanceof SendFilesItem);
    // The label names the first file and counts the rest: two files give red.png and 1 more.
    assertEquals("red.png and 1 more", text(rows(activity).get(2), R.id.ch_textMessageHolder));
    assertEquals("Sending…", text(rows(activity).get(2), R.id.ch_textMessageHolderSendingState));
    StubServerRule.waitUntil(() -> "Not sent. Tap to send again.".equals(
        text(rows(activity).get(2), R.id.ch_textMessageHolderSendingState)));

    // With the route up, a tap sends it: one message with both images, which the server holds and serves.
    stubs.server().setRouteDown(upload, false);
    // Tapping the failed row sends it again now that the route is up.
    rows(activity).get(2).performClick();
    // The count stays 3, so the retry replaced the failed item instead of adding a second one.
    StubServerRule.waitUntil(() -> items(activity).size() == 3 && items(activity).get(2) instanceof ChatMessageItem);
    List<File> files = ((ChatMessageItem) items(activity).get(2)).getMessage().getFiles();
    assertEquals(2, files.size());
    assertEquals("red.png", files.get(0).getName());
    assertEquals("blue.png", files.get(1).getName());
    // Two server messages, the manager's and this one, so the failed attempt left nothing stored.
    assertEquals(2, stubs.server().getMessages(chatId).size());
    assertEquals(files.get(1).getId(), stubs.server().getMessages(chatId).get(1).getAsJsonObject()
        .getAsJsonArray("files").get(1).getAsJsonObject().get("id").getAsString());
    // The file's URL serves exactly the bytes registered for blue.
    try (InputStream in = new URL(files.get(1).getUrl()).openStream()) {
      assertTrue(Arrays.equals(blue, in.readAllBytes()));
    }
    View row = rows(activity).get(2);
    assertNull(text(row, R.id.ch_textMessageHolderSendingState));
    ViewGroup images = row.findViewById(R.id.ch_layoutMessageHolderUserImages);
    // One image view per file in the sent message.
    assertEquals(2, images.getChildCount());

    images.getChildAt(0).performClick();
    Intent album = shadowOf(activity).getNextStartedActivity();
    assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
    PhotoAlbumActivity photos = Robolectric.buildActivity(PhotoAlbumActivity.class, album).setup().get();
    // Tapping the first image opens the album on page 1 of 2.
    StubServerRule.waitUntil(() -> "1/2".equals(text(photos.getWindow().getDecorView(), R.id.ch_textPhotoAlbumPageInfo)));
  }
}
