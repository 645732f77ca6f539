package com.dordavel.channel.plugin.android;

import static org.junit.Assert.assertEquals;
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

  @Test
  public void serverChangesReachTheStoresBusAndPopupAndTypingReachesTheServer() {
    List<Object> bus = new CopyOnWriteArrayList<>();
    Subscription subscription = RxBus.subscribe(bus::add);
    ChannelIO.boot(BootConfig.create(stubs.server().getPluginKey()).setMemberId("member-socket"), null);
    StubServerRule.waitUntil(() -> SocketStore.get().getSocketState().get() == SocketStatus.READY);

    String chatId = stubs.server().createUserChat(UserStore.get().getUser().get().getId()).get("id").getAsString();
    JsonObject sent = stubs.server().postManagerMessage(chatId, "How can we help?");
    String managerId = sent.get("personId").getAsString();
    stubs.server().updateManager(managerId, "Renamed Manager");
    StubServerRule.waitUntil(() -> bus.stream().anyMatch(e -> e instanceof Manager)
        && PopupStore.get().getPopupMessage().get() != null);

    String messageId = sent.get("id").getAsString();
    assertTrue(bus.stream().anyMatch(e -> e instanceof Message && ((Message) e).getId().equals(messageId)));
    assertEquals("Renamed Manager", ManagerStore.get().getManagers().get(managerId).getName());
    // The user has no chat open, so the new message also came as a push and became the popup.
    assertEquals(messageId, PopupStore.get().getPopupMessage().get().getItem().getMessageId());

    SocketManager.get().typing(Typing.create("start", chatId));
    StubServerRule.waitUntil(() -> {
      for (JsonElement e : stubs.server().getEvents()) {
        JsonObject event = e.getAsJsonObject();
        if ("typing".equals(event.get("type").getAsString()) && chatId.equals(event.get("chatId").getAsString())) {
          return "start".equals(event.get("action").getAsString());
        }
      }
      return false;
    });
    subscription.unsubscribe();
  }
}
