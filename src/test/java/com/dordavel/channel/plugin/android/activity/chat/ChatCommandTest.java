/*
 * Drives the chat screen's slash-command flow against the rule's server. openChat boots the
 * plug-in, waits for the socket, creates a user chat and builds a ChatActivity from the intent
 * that ChannelIO.openChat started. The overlay helpers force a measure and layout of the overlay
 * list, so its rows exist without running the looper, and read each row's first child as its text.
 * Command runs are counted from the server's events of type command.call, both before and after
 * each step, so runs recorded earlier don't count.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.StubServerRule;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.channel.plugin.android.store.SocketStore;
import io.channel.plugin.android.store.UserStore;
import io.channel.plugin.android.view.base.ChCardView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatCommandTest {

  /**
   * JUnit builds a new test instance per method, so each test gets its own rule; the helpers read
   * the plugin key, chats and events through its server().
   */
  @Rule
  public final StubServerRule stubs = new StubServerRule();

  private final Application application = RuntimeEnvironment.getApplication();

  /** A chat opened as the plug-in opens it, once the channel's commands are loaded. */
  private ChatActivity openChat() {
    // The null second argument gives boot no callback, so readiness is found by polling the socket
    // state on the next line.
    ChannelIO.boot(BootConfig.create(stubs.server().getPluginKey()).setMemberId("member-commands"), null);
    StubServerRule.waitUntil(() -> SocketStore.get().getSocketState().get() == SocketStatus.READY);
    // The user is read only after the READY wait. The chat is created on the server for that user,
    // and its id is taken from the response's id field.
    String chatId = stubs.server().createUserChat(UserStore.get().getUser().get().getId()).get("id").getAsString();
    // openChat only asks Android to start an activity. The shadow's next started intent is then
    // built into a ChatActivity and taken through setup's lifecycle.
    ChannelIO.openChat(application, chatId);
    ChatActivity activity = Robolectric
        .buildActivity(ChatActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
    // The shown command button is the readiness signal that both tests wait for before they click
    // or type.
    StubServerRule.waitUntil(() -> activity.findViewById(R.id.ch_buttonChatInputCommand).isShown());
    return activity;
  }

  /** The overlay's rows as laid out now: the first text of each. */
  private static List<View> overlayRows(ChatActivity activity) {
    List<View> rows = new ArrayList<>();
    // While the overlay isn't VISIBLE this returns an empty list, so waitForOverlay keeps polling
    // instead of reading stale rows.
    if (activity.findViewById(R.id.ch_viewChatOverlay).getVisibility() != View.VISIBLE) {
      return rows;
    }
    RecyclerView recycler = activity.findViewById(R.id.ch_recyclerViewChatOverlay);
    // The list gets a 1080 px width and an unspecified height so that every item is laid out and
    // gets a holder. A position without one would make the loop below throw on itemView.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
    for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
      rows.add(recycler.findViewHolderForAdapterPosition(i).itemView);
    }
    return rows;
  }

  /** Taps a row that has no position yet, as while an update is pending: nothing is picked. */
  private static void tapUnplacedRow(ChatActivity activity) {
    RecyclerView recycler = activity.findViewById(R.id.ch_recyclerViewChatOverlay);
    // A holder made straight from the adapter is never bound or attached, so it has no adapter
    // position; the tests assert that clicking it changes nothing.
    recycler.getAdapter().onCreateViewHolder(recycler, 0).itemView.performClick();
  }

  private static List<String> overlayTexts(ChatActivity activity) {
    List<String> texts = new ArrayList<>();
    for (View row : overlayRows(activity)) {
      // Each row's first child must be a TextView; any other view there throws ClassCastException.
      texts.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
    }
    return texts;
  }

  private static void waitForOverlay(ChatActivity activity, String... texts) {
    // Matches exact texts in order. An empty texts argument matches a hidden overlay, because
    // overlayRows then returns an empty list.
    StubServerRule.waitUntil(() -> overlayTexts(activity).equals(List.of(texts)));
  }

  private static EditText chip(ChatActivity activity, String param) {
    // Chips are tagged with their parameter name. Null means that parameter has no chip yet, as
    // with the optional carrier before it is added.
    View chip = activity.findViewById(R.id.ch_viewChatInteractionCommandInput).findViewWithTag(param);
    return chip == null ? null : chip.findViewById(R.id.ch_editChatCommandChipValue);
  }

  private List<JsonObject> commandCalls() {
    List<JsonObject> calls = new ArrayList<>();
    for (JsonElement e : stubs.server().getEvents()) {
      // Every event must be an object with a string type field. Events keep their recorded order,
      // so the last kept entry is the latest run.
      if ("command.call".equals(e.getAsJsonObject().get("type").getAsString())) {
        calls.add(e.getAsJsonObject());
      }
    }
    return calls;
  }

  @Test
  public void aCommandIsPickedFilledFromTheServersChoicesAndRun() {
    ChatActivity activity = openChat();
    // The count taken before the first click keeps earlier runs out of the final count.
    int callsBefore = commandCalls().size();
    activity.findViewById(R.id.ch_buttonChatInputCommand).performClick();
    // Built-in apps first, then by app and name.
    waitForOverlay(activity, "/faq", "/refund", "/track");
    // An unplaced tap must pick nothing: the overlay still lists commands, so typing can filter
    // them next.
    tapUnplacedRow(activity);
    ((EditText) activity.findViewById(R.id.ch_editChatInput)).setText("/tr");
    waitForOverlay(activity, "/track");

    // Picking the command swaps the plain text input for the command-input view.
    overlayRows(activity).get(0).performClick();
    assertTrue(activity.findViewById(R.id.ch_viewChatInteractionCommandInput).isShown());
    assertFalse(activity.findViewById(R.id.ch_editChatInput).isShown());
    // The required parameter gets its chip; the optional one waits in the parameter list.
    EditText order = chip(activity, "order");
    assertTrue(order.isShown());
    assertEquals(null, chip(activity, "carrier"));
    // These rows are the server's choices for the required order parameter.
    waitForOverlay(activity, "#1001 Sneakers (shipped)", "#1002 Backpack (preparing)", "#2001 Rain jacket (delivered)");
    tapUnplacedRow(activity);
    // The unplaced tap left the chip empty.
    assertEquals("", order.getText().toString());

    order.setText("100");
    // Only 1001 and 1002 contain 100, so #2001 drops out of the filtered rows.
    waitForOverlay(activity, "#1001 Sneakers (shipped)", "#1002 Backpack (preparing)");
    overlayRows(activity).get(0).performClick();
    // Picking fills the chip with the order's value, 1001, not with the row's label.
    assertEquals("1001", order.getText().toString());

    // Next goes to the placeholder, which offers the optional parameter; Done runs the command.
    order.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    // Carrier is the only optional parameter left, so it is the only row offered.
    waitForOverlay(activity, "carrier");
    tapUnplacedRow(activity);
    assertEquals(null, chip(activity, "carrier"));
    EditText placeholder = activity.findViewById(R.id.ch_viewChatInteractionCommandInput).findViewWithTag("placeholder");
    // Done from the placeholder runs the command even though carrier was never added.
    placeholder.onEditorAction(EditorInfo.IME_ACTION_DONE);
    StubServerRule.waitUntil(() -> activity.findViewById(R.id.ch_editChatInput).isShown());
    List<JsonObject> calls = commandCalls();
    // Exactly one new run was recorded, and its input carries the picked order value.
    assertEquals(callsBefore + 1, calls.size());
    JsonObject call = calls.get(calls.size() - 1);
    assertEquals("track", call.get("name").getAsString());
    assertEquals("1001", call.getAsJsonObject("input").get("order").getAsString());
    // The web action the command answered opens its URL.
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("https://example.com/orders/1001/tracking", web.getDataString());
  }

  @Test
  public void aMissingOrMistypedRequiredParameterIsMarkedAndNotSent() {
    ChatActivity activity = openChat();
    int callsBefore = commandCalls().size();
    ((EditText) activity.findViewById(R.id.ch_editChatInput)).setText("/refund order:A:1002");
    waitForOverlay(activity, "/refund");
    overlayRows(activity).get(0).performClick();
    assertEquals("A:1002", chip(activity, "order").getText().toString());
    EditText amount = chip(activity, "amount");
    // The required amount gets an empty chip alongside order.
    assertEquals("", amount.getText().toString());

    // Done with an empty required amount sends nothing and puts the required message into the
    // overlay title.
    amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
    TextView title = activity.findViewById(R.id.ch_textChatOverlayTitle);
    assertEquals("This parameter is required.", title.getText().toString());
    ChCardView card = activity.findViewById(R.id.ch_viewChatInteractionCommandInput).findViewWithTag("amount")
        .findViewById(R.id.ch_layoutChatCommandChip);
    // The offending chip's card takes the orange-lighter background.
    assertEquals(application.getColor(R.color.ch_bgtxt_orange_lighter), card.getCardBackgroundColor().getDefaultColor());

    amount.setText("a lot");
    // Any edit puts the parameter's description back in the title, which clears the error.
    assertEquals("How much to give back", title.getText().toString());
    amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
    // a lot isn't a number, so Done gives the type message instead of running.
    assertEquals("Enter a value of this parameter's type.", title.getText().toString());
    // Neither failed attempt reached the server.
    assertEquals(callsBefore, commandCalls().size());

    // Once valid it runs; its action is an app's own screen, which the plug-in cannot open.
    amount.setText("12.5");
    amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
    // The wait covers both the recorded run and the toast, because both come after the command's
    // answer.
    StubServerRule.waitUntil(() -> commandCalls().size() == callsBefore + 1 && ShadowToast.getLatestToast() != null);
    // 12.5 is sent as a number; a delta of 0 demands the exact value.
    assertEquals(12.5, commandCalls().get(callsBefore).getAsJsonObject("input").get("amount").getAsDouble(), 0);
    assertEquals("This app's screen cannot be opened here.", ShadowToast.getTextOfLatestToast());
  }
}
