/*
 * Covers two chat-screen extras against the rule's server: translating, copying and undoing a
 * manager message, and the title's manager profile sheet plus a channel description banner that
 * folds and unfolds. Each test boots the plug-in, creates a chat with one manager message and
 * builds ChatActivity from the intent openChat started. Rows are read by forcing a 1080 by 4000 px
 * layout of the chat list; position 0 is the placeholder that holds the banner, and position 1 is
 * the manager's message. Sheet and banner animations are moved forward by idling the main looper
 * for set spans.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Selection;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.StubServerRule;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.open.config.BootConfig;

import io.channel.plugin.android.feature.chat.view.ManagerProfileBottomSheet;
import io.channel.plugin.android.feature.chat.view.bottomsheet.PartialTextCopyBottomSheetDialog;
import io.channel.plugin.android.store.SocketStore;
import io.channel.plugin.android.store.UserStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  private final Application application = RuntimeEnvironment.getApplication();

  /** A chat where the manager wrote one message, opened as the plug-in opens it. */
  private ChatActivity openChatWithManagerMessage(String text) {
    ChannelIO.boot(BootConfig.create(stubs.server().getPluginKey()).setMemberId("member-extras"), null);
    StubServerRule.waitUntil(() -> SocketStore.get().getSocketState().get() == SocketStatus.READY);
    String chatId = stubs.server().createUserChat(UserStore.get().getUser().get().getId()).get("id").getAsString();
    stubs.server().postManagerMessage(chatId, text);
    ChannelIO.openChat(application, chatId);
    ChatActivity activity = Robolectric
        .buildActivity(ChatActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
    // Position 1 is the manager message after the placeholder row. Waiting for its holder means
    // the history has loaded.
    StubServerRule.waitUntil(() -> row(activity, 1) != null);
    return activity;
  }

  /** The row at the position as laid out now. */
  private static View row(ChatActivity activity, int position) {
    RecyclerView recycler = activity.findViewById(R.id.ch_recyclerViewChat);
    // An exact 4000 px height leaves room for both rows. findViewHolderForAdapterPosition returns
    // null for a position that isn't laid out, and row passes that on as null.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    recycler.layout(0, 0, 1080, 4000);
    RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView;
  }

  private static TextView hostText(ChatActivity activity) {
    // This assumes row 1 exists, which callers only rely on after openChatWithManagerMessage's
    // wait.
    return row(activity, 1).findViewById(R.id.ch_textMessageHolder);
  }

  private static void idle(long millis) {
    // Advances the main looper's clock by the span, running posted and delayed tasks that fall due
    // within it.
    ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void aHostMessageIsTranslatedCopiedAndUndone() {
    // The run of spaces lets the test tell the restored original apart from the translation, which
    // comes back single-spaced.
    ChatActivity activity = openChatWithManagerMessage("Let me   check.");
    // A tap on the host message asks the server for its translation, and the wait below polls for
    // the prefixed result.
    hostText(activity).performClick();
    StubServerRule.waitUntil(() -> hostText(activity).getText().toString().equals("[en] Let me check."));
    View undo = row(activity, 1).findViewById(R.id.ch_buttonMessageHolderUndoTranslate);
    assertTrue(undo.isShown());

    // A long press offers the translated text, all of it selected.
    assertTrue(hostText(activity).performLongClick());
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet instanceof PartialTextCopyBottomSheetDialog);
    // 600 ms lets the sheet settle before its text and selection are read.
    idle(600);
    TextView copy = sheet.findViewById(R.id.ch_textHostMessage);
    assertEquals("[en] Let me check.", copy.getText().toString());
    assertEquals(0, Selection.getSelectionStart(copy.getText()));
    // The selection spans from 0 to the full length, so the whole translated text is selected.
    assertEquals(copy.length(), Selection.getSelectionEnd(copy.getText()));
    sheet.dismiss();

    undo.performClick();
    // Undo's effect is applied on the main looper, so the looper is idled before the row is read.
    ShadowLooper.idleMainLooper();
    assertEquals("Let me   check.", hostText(activity).getText().toString());
    assertFalse(row(activity, 1).findViewById(R.id.ch_buttonMessageHolderUndoTranslate).isShown());
  }

  @Test
  public void theTitleShowsTheManagerProfileAndTheBannerFolds() {
    ChatActivity activity = openChatWithManagerMessage("Hello.");
    // A tap on the title opens the assignee's profile as a bottom sheet.
    activity.findViewById(R.id.ch_viewChatTitle).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet instanceof ManagerProfileBottomSheet);
    assertEquals("Mina Park", ((TextView) sheet.findViewById(R.id.ch_textManagerProfileBottomSheetName)).getText().toString());
    // No phone button is shown for this manager.
    assertFalse(sheet.findViewById(R.id.ch_buttonManagerProfileBottomSheetPhone).isShown());
    sheet.findViewById(R.id.ch_buttonManagerProfileBottomSheetEmail).performClick();
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:mina.park@example.com", mail.getDataString());
    // Tapping email starts a SENDTO intent to the manager's address and dismisses the sheet in the
    // same click.
    assertFalse(sheet.isShowing());

    // The channel's three-line description starts folded to two lines.
    View placeholder = row(activity, 0);
    TextView description = placeholder.findViewById(R.id.ch_textExpandableTextBanner);
    TextView more = placeholder.findViewById(R.id.ch_buttonExpandableTextBanner);
    // 10 ms lets the banner measure its three lines and show the toggle.
    idle(10);
    assertTrue(more.isShown());
    assertEquals(2, description.getMaxLines());
    more.performClick();
    // 300 ms covers the expand animation before the label and line limit are read.
    idle(300);
    assertEquals("Show less", more.getText().toString());
    // Integer.MAX_VALUE as max lines means no line limit while expanded.
    assertEquals(Integer.MAX_VALUE, description.getMaxLines());
    more.performClick();
    idle(300);
    assertEquals("See more", more.getText().toString());
    assertEquals(2, description.getMaxLines());
  }
}
