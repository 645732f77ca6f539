/*
 * Replacement for the service's socket server, for tests and the example host; in-memory, loopback only.
 *
 * A socket.io server (netty-socketio) that ApiServer starts beside itself. A client sends "authentication" with the
 * session JWT boot issued and hears "authenticated" and "ready" (or "unauthorized"); "join" and "leave" with one of
 * its chat ids answer "joined" and "leaved". ApiServer hands it every change it makes, which goes out as
 * "create"/"update"/"delete"/"push" {type, entity, refers} to the sockets of the user concerned. "typing" from a
 * client is recorded by ApiServer and relayed to the other sockets that joined the chat.
 */
package com.dordavel.channel.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

class SocketServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final Gson GSON = new Gson();
  private static final String USER_ID = "userId";

  private final ApiServer api;
  private final int port;
  private volatile SocketIOServer server;

  SocketServer(ApiServer api, int port) {
    this.api = api;
    this.port = port;
  }

  synchronized void start() {
    if (server != null) {
      return;
    }
    Configuration config = new Configuration();
    config.setHostname("127.0.0.1");
    config.setPort(port);
    config.getSocketConfig().setReuseAddress(true);  // a run right after another finds the port in TIME_WAIT
    server = new SocketIOServer(config);
    // The connect listeners of the default namespace send nothing: every answer waits for the client's event.
    server.addEventListener("authentication", String.class, (client, jwt, ack) -> {
      JsonObject user = api.getUserBySession(jwt);
      if (user == null) {
        client.sendEvent("unauthorized");
        client.disconnect();
        return;
      }
      client.set(USER_ID, user.get("id").getAsString());
      client.joinRoom(userRoom(client.get(USER_ID)));
      client.sendEvent("authenticated");
      client.sendEvent("ready");
    });
    server.addEventListener("join", String.class, (client, chatId, ack) -> {
      if (ownChat(client, chatId)) {
        client.joinRoom(chatRoom(chatId));
        client.sendEvent("joined", chatId);
      }
    });
    server.addEventListener("leave", String.class, (client, chatId, ack) -> {
      client.leaveRoom(chatRoom(chatId));
      client.sendEvent("leaved", chatId);
    });
    server.addEventListener("typing", Map.class, (client, data, ack) -> {
      String userId = client.get(USER_ID);
      JsonObject typing = userId == null ? null : api.receiveTyping(userId, GSON.toJsonTree(data).getAsJsonObject());
      if (typing != null) {
        server.getRoomOperations(chatRoom(typing.get("chatId").getAsString())).sendEvent("typing", client, map(typing));
      }
    });
    server.start();
  }

  synchronized void stop() {
    if (server != null) {
      server.stop();
      server = null;
    }
  }

  /** Sends an event to the sockets of a user, or to every authenticated socket when userId is null. */
  void send(String userId, String event, JsonObject data) {
    SocketIOServer server = this.server;
    if (server == null) {
      return;
    }
    if (userId == null) {
      server.getBroadcastOperations().sendEvent(event, c -> c.get(USER_ID) == null, map(data));
    } else {
      server.getRoomOperations(userRoom(userId)).sendEvent(event, map(data));
    }
  }

  /** Whether one of the user's sockets has joined the chat, i.e. the user has it open. */
  boolean hasJoined(String userId, String chatId) {
    SocketIOServer server = this.server;
    return server != null && server.getRoomOperations(userRoom(userId)).getClients().stream()
        .anyMatch(c -> c.getAllRooms().contains(chatRoom(chatId)));
  }

  private boolean ownChat(SocketIOClient client, String chatId) {
    JsonObject chat = chatId == null ? null : api.getUserChat(chatId);
    return chat != null && client.get(USER_ID) != null && client.get(USER_ID).equals(chat.get("userId").getAsString());
  }

  private static String userRoom(String userId) {
    return "user:" + userId;
  }

  private static String chatRoom(String chatId) {
    return "chat:" + chatId;
  }

  /** Jackson (the server's JSON) keeps whole numbers whole. */
  private static Object map(JsonObject o) {
    try {
      return MAPPER.readValue(o.toString(), Map.class);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
