/*
 * Robolectric tests of the plug-in's socket against the stub server: each test boots with a member
 * id, waits for the socket to be ready and has the server create a chat for the booted user.
 * Events posted on RxBus are collected in a list, server actions are triggered directly on the
 * stub, and typing sent back is confirmed by polling the events the stub has received. The tests
 * check that messages and manager updates reach the bus and stores, and that a new message becomes
 * the popup only while its chat is not joined.
 */
package com.dordavel.channel.plugin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.etc.Typing;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.rx.Subscription;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.channel.plugin.android.model.api.Manager;
import io.channel.plugin.android.socket.SocketManager;
import io.channel.plugin.android.store.ManagerStore;
import io.channel.plugin.android.store.PopupStore;
import io.channel.plugin.android.store.SocketStore;
import io.channel.plugin.android.store.UserStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  /**
   * Copy-on-write because bus events are added while the test thread streams over the list.
   */
  private final List<Object> bus = new CopyOnWriteArrayList<>();

  /** Boots until the socket is ready and opens a chat on the server; returns its id. */
  private String bootWithAChat() {
    // Null callback: readiness is judged from the socket store instead.
    ChannelIO.boot(BootConfig.create(stubs.server().getPluginKey()).setMemberId("member-socket"), null);
    StubServerRule.waitUntil(() -> SocketStore.get().getSocketState().get() == SocketStatus.READY);
    // Reads the user from the store, so it must run after boot has stored one; the stub returns
    // the chat as JSON.
    return stubs.server().createUserChat(UserStore.get().getUser().get().getId()).get("id").getAsString();
  }

  /** Sends typing and waits until the server has it (so whatever the socket sent before has arrived too). */
  private void typeAndWait(String chatId, String action) {
    SocketManager.get().typing(Typing.create(action, chatId));
    StubServerRule.waitUntil(() -> {
      // Scans all events on each poll; a match needs type typing with the same chat id and action.
      for (JsonElement e : stubs.server().getEvents()) {
        JsonObject event = e.getAsJsonObject();
        if ("typing".equals(event.get("type").getAsString()) && chatId.equals(event.get("chatId").getAsString())
            && action.equals(event.get("action").getAsString())) {
          return true;
        }
      }
      return false;
    });
  }

  @Test
  public void serverChangesReachTheStoresBusAndPopupAndTypingReachesTheServer() {
    // Subscribed before boot so no event from boot or the socket is missed.
    Subscription subscription = RxBus.subscribe(bus::add);
    String chatId = bootWithAChat();
    // The reply carries the message id and the sending manager's id used below.
    JsonObject sent = stubs.server().postManagerMessage(chatId, "How can we help?");
    String managerId = sent.get("personId").getAsString();
    stubs.server().updateManager(managerId, "Renamed Manager");
    // Waits for both a Manager on the bus and a popup, since they can arrive in either order.
    StubServerRule.waitUntil(() -> bus.stream().anyMatch(e -> e instanceof Manager)
        && PopupStore.get().getPopupMessage().get() != null);

    String messageId = sent.get("id").getAsString();
    // The message itself must also have reached the bus, matched by id.
    assertTrue(bus.stream().anyMatch(e -> e instanceof Message && ((Message) e).getId().equals(messageId)));
    assertEquals("Renamed Manager", ManagerStore.get().getManagers().get(managerId).getName());
    // The user has no chat open, so the new message also came as a push and became the popup.
    assertEquals(messageId, PopupStore.get().getPopupMessage().get().getItem().getMessageId());

    // Checks the client-to-server direction: the server must record the typing start.
    typeAndWait(chatId, "start");
    // Stops this test's handler from receiving later events.
    subscription.unsubscribe();
  }

  @Test
  public void aChatTheUserJoinedGetsNoPushUntilLeft() {
    Subscription subscription = RxBus.subscribe(bus::add);
    String chatId = bootWithAChat();
    // Joining the chat is what should stop its messages from becoming a popup.
    SocketManager.get().join(chatId);
    // Once the server sees this typing, the join sent before it has arrived too.
    typeAndWait(chatId, "start");

    String managerId = stubs.server().postManagerMessage(chatId, "Seen in the open chat").get("personId").getAsString();
    // The server sends events in order: once this rename is here, a push for the message would be too.
    stubs.server().updateManager(managerId, "After the message");
    // Waits for the rename with this exact name, not any Manager event.
    StubServerRule.waitUntil(() -> bus.stream().anyMatch(e -> e instanceof Manager
        && "After the message".equals(((Manager) e).getName())));
    // The message still reaches the bus while the chat is joined.
    assertTrue(bus.stream().anyMatch(e -> e instanceof Message));
    // No popup: no push came for the message in the joined chat.
    assertNull(PopupStore.get().getPopupMessage().get());

    SocketManager.get().leave(chatId);
    // The same ordering check for leave: the stop typing arrives after it.
    typeAndWait(chatId, "stop");
    String second = stubs.server().postBotMessage(chatId, "Missed while away").get("id").getAsString();
    // After leaving, the new message should come as a push and become the popup.
    StubServerRule.waitUntil(() -> PopupStore.get().getPopupMessage().get() != null);
    assertEquals(second, PopupStore.get().getPopupMessage().get().getItem().getMessageId());
    subscription.unsubscribe();
  }
}
