/*
 * Replacement for the service's HTTP API, for tests and the example host; in-memory, loopback only.
 *
 * Serves the paths of the plug-in's Retrofit interfaces (network/ChannelApi, network/SimpleChannelApi, the lounge
 * calls of io…network/AppStoreApi and DocumentApi, AppStoreApi's apps and commands) plus POST front/user-chats.
 * Everything it answers is computed from what it holds (seeded from stubs/seed.json)
 * and what it is sent. Calls under front/ other than boot need a session issued by boot in header x-session.
 * It starts the replacement socket server (SocketServer) on its own port and tells it of every change it makes.
 */
package com.dordavel.channel.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+");
  private static final Pattern MOBILE = Pattern.compile("\\+\\d[\\d -]*");

  private final int requestedPort;
  private HttpServer server;
  private ExecutorService executor;
  private final List<Route> routes = new ArrayList<>();
  private final SecureRandom random = new SecureRandom();

  // What the server holds.
  private final JsonObject seed;
  private final JsonObject channel;
  private final JsonObject plugin;
  private final JsonObject bot;
  private final Map<String, JsonObject> managers = new LinkedHashMap<>();
  private final Map<String, JsonObject> users = new LinkedHashMap<>();
  private final Map<String, String> userByMember = new HashMap<>();
  private final Map<String, String> userByVeil = new HashMap<>();
  private final Map<String, String> userBySession = new HashMap<>();
  private final Map<String, JsonObject> chats = new LinkedHashMap<>();
  private final Map<String, JsonObject> sessions = new HashMap<>();        // by chat id
  private final Map<String, List<JsonObject>> messages = new HashMap<>();  // by chat id, oldest first
  private final Map<String, JsonObject> files = new HashMap<>();           // uploaded files, by id
  private final Map<String, byte[]> fileBytes = new HashMap<>();           // their bytes, by id
  private final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
  private final JsonArray events = new JsonArray();
  private String minimumVersion;
  private boolean paymentRequired;
  private final Set<String> downRoutes = new HashSet<>();
  private Clock clock = Clock.systemUTC();
  private long lastTime;
  private long sequence;
  private final SocketServer sockets;

  /** The API on port, the socket server on socketPort. */
  public ApiServer(int port, int socketPort) {
    this.requestedPort = port;
    this.sockets = new SocketServer(this, socketPort);
    try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/seed.json")) {
      seed = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, "seed.json"), StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (IOException e) {
      throw new IllegalStateException("cannot read seed.json", e);
    }
    channel = seed.getAsJsonObject("channel");
    plugin = seed.getAsJsonObject("plugin");
    bot = seed.getAsJsonObject("bot");
    for (JsonElement m : seed.getAsJsonArray("managers")) {
      managers.put(str(m.getAsJsonObject(), "id"), m.getAsJsonObject());
    }
    minimumVersion = str(seed, "minimumVersion");
    registerRoutes();
  }

  public static void main(String[] args) {
    int socketPort = Integer.parseInt(System.getProperty("stubs.socketPort", "18481"));
    ApiServer server = new ApiServer(Integer.parseInt(System.getProperty("stubs.port", "18480")), socketPort);
    server.start();
    Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    System.out.println("API replacement listening on " + server.getBaseUrl() + ", sockets on port " + socketPort
        + " (plugin key " + str(server.plugin, "key") + ")");
  }

  // ---------------------------------------------------------------- lifecycle

  public synchronized void start() {
    if (server != null) {
      return;
    }
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
    } catch (IOException e) {
      throw new IllegalStateException("cannot bind 127.0.0.1:" + requestedPort, e);
    }
    executor = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "api-replacement");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.createContext("/", this::dispatch);
    server.start();
    sockets.start();
  }

  public synchronized void stop() {
    if (server != null) {
      server.stop(0);
      executor.shutdownNow();
      server = null;
      sockets.stop();
    }
  }

  public synchronized int getPort() {
    return server == null ? requestedPort : server.getAddress().getPort();
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort() + "/";
  }

  // ---------------------------------------------------------------- test controls

  /** A plug-in whose version is below this one is told it needs an upgrade. */
  public synchronized void setMinimumVersion(String version) {
    minimumVersion = version;
  }

  /** While true, boot answers 402. */
  public synchronized void setPaymentRequired(boolean required) {
    paymentRequired = required;
  }

  /** While down, the route of this template (e.g. "front/channels/{channelId}/lounge") answers 503. */
  public synchronized void setRouteDown(String template, boolean down) {
    if (down) {
      downRoutes.add(template);
    } else {
      downRoutes.remove(template);
    }
  }

  /**
   * The clock behind every timestamp and the operating-hours computation. Stored timestamps still only grow
   * (each is at least the previous one + 1 ms), so a clock set into the past does not reorder chats.
   */
  public synchronized void setClock(Clock clock) {
    this.clock = clock;
  }

  public String getPluginKey() {
    return str(plugin, "key");
  }

  public String getChannelId() {
    return str(channel, "id");
  }

  public synchronized JsonObject getUser(String userId) {
    JsonObject user = users.get(userId);
    return user == null ? null : user.deepCopy();
  }

  public synchronized JsonObject getUserByMemberId(String memberId) {
    String id = userByMember.get(memberId);
    return id == null ? null : getUser(id);
  }

  public synchronized JsonObject getUserBySession(String sessionJwt) {
    String id = userBySession.get(sessionJwt);
    return id == null ? null : getUser(id);
  }

  public synchronized JsonObject getUserChat(String chatId) {
    JsonObject chat = chats.get(chatId);
    return chat == null ? null : chat.deepCopy();
  }

  /** The session (unread, alert, readAt) of a chat's user. */
  public synchronized JsonObject getSession(String chatId) {
    JsonObject session = sessions.get(chatId);
    return session == null ? null : session.deepCopy();
  }

  public synchronized JsonArray getMessages(String chatId) {
    JsonArray out = new JsonArray();
    messages.getOrDefault(chatId, List.of()).forEach(m -> out.add(m.deepCopy()));
    return out;
  }

  /** Tracked events, marketing clicks and views, pop-up closes, typing from the socket, in arrival order. */
  public synchronized JsonArray getEvents() {
    return events.deepCopy();
  }

  public synchronized JsonArray getPushTokens() {
    JsonArray out = new JsonArray();
    pushTokens.values().forEach(t -> out.add(t.deepCopy()));
    return out;
  }

  /** A manager writes to a chat (the chat's assignee, else the first operator); returns the stored message. */
  public synchronized JsonObject postManagerMessage(String chatId, String text) {
    JsonObject chat = requireChat(chatId);
    String managerId = str(chat, "assigneeId");
    if (managerId == null) {
      managerId = operatorIds().stream().findFirst().orElse(managers.keySet().iterator().next());
      chat.addProperty("assigneeId", managerId);
    }
    return addMessage(chat, "manager", managerId, text, null).deepCopy();
  }

  /** The bot writes to a chat; returns the stored message. */
  public synchronized JsonObject postBotMessage(String chatId, String text) {
    return addMessage(requireChat(chatId), "bot", str(bot, "id"), text, null).deepCopy();
  }

  /** Any writer, with extra message fields (e.g. "form", "buttons", "files"); returns the stored message. */
  public synchronized JsonObject postMessage(String chatId, String personType, String personId, String text,
      JsonObject extras) {
    return addMessage(requireChat(chatId), personType, personId, text, extras).deepCopy();
  }

  /** Closes a chat as a manager would. */
  public synchronized JsonObject closeUserChat(String chatId) {
    JsonObject chat = requireChat(chatId);
    chat.addProperty("state", "closed");
    chat.addProperty("closedAt", now());
    chat.addProperty("updatedAt", now());
    refreshUser(users.get(str(chat, "userId")));
    emit("update", "userChat", chat, null, str(chat, "userId"));
    return chat.deepCopy();
  }

  /** Opens a new chat for a user as the plug-in would; returns it. */
  public synchronized JsonObject createUserChat(String userId) {
    return newChat(Objects.requireNonNull(users.get(userId), "no user " + userId)).deepCopy();
  }

  /** Renames a manager, as the manager would in their settings; returns the manager. */
  public synchronized JsonObject updateManager(String managerId, String name) {
    JsonObject manager = Objects.requireNonNull(managers.get(managerId), "no manager " + managerId);
    manager.addProperty("name", name);
    emit("update", "manager", manager, null, null);
    return manager.deepCopy();
  }

  /** A user's typing in one of their chats, from the socket: recorded with the events and returned for the relay. */
  synchronized JsonObject receiveTyping(String userId, JsonObject typing) {
    JsonObject chat = chats.get(str(typing, "chatId"));
    if (chat == null || !userId.equals(str(chat, "userId"))) {
      return null;
    }
    JsonObject relayed = new JsonObject();
    relayed.addProperty("action", str(typing, "action"));
    relayed.addProperty("chatId", str(chat, "id"));
    relayed.addProperty("chatType", "userChat");
    relayed.addProperty("personType", "user");
    relayed.addProperty("personId", userId);
    JsonObject event = relayed.deepCopy();
    event.addProperty("type", "typing");
    event.addProperty("id", nextId("ev"));
    event.addProperty("userId", userId);
    event.addProperty("createdAt", now());
    events.add(event);
    return relayed;
  }

  private JsonObject requireChat(String chatId) {
    JsonObject chat = chats.get(chatId);
    if (chat == null) {
      throw new IllegalArgumentException("no user chat " + chatId);
    }
    return chat;
  }

  // ---------------------------------------------------------------- routes

  private void registerRoutes() {
    route("GET", "packages/{packageName}/versions/{version}", false, this::getPackage);
    route("POST", "front/plugins/{pluginKey}/boot", false, this::boot);
    route("GET", "countries", false, r -> seed.get("countries").deepCopy());

    route("POST", "front/channels/{channelId}/events", true, this::trackEvent);
    route("PUT", "front/channels/{channelId}/touch", true, r -> {
      ownChannel(r);
      return userRepo(r.user);
    });
    route("GET", "front/channels/{channelId}/lounge", true, this::lounge);
    route("GET", "front/channels/{channelId}/lounge-media", true, this::loungeMedia);
    route("GET", "front/v1/channels/{channelId}/website-resources", true, r -> {
      ownChannel(r);
      return obj("websiteUrls", seed.get("websiteUrls").deepCopy());
    });
    route("PUT", "front/v1/channels/{channelId}/app-widgets/{appWidgetId}", true, this::triggerAppWidget);
    route("PUT", "front/v1/channels/{channelId}/apps/{mediumId}/medium-link", true, this::callMediumLink);
    route("GET", "front/channels/{channelId}/operations", true, r -> {
      ownChannel(r);
      JsonArray ops = new JsonArray();
      seed.getAsJsonArray("channelOperations").forEach(op -> ops.add(operationView(op.getAsJsonObject())));
      return obj("channelOperations", ops);
    });
    route("GET", "front/channels/{channelId}/follow-up-schemas", true, r -> {
      ownChannel(r);
      return obj("profileSchemas", seed.get("profileSchemas").deepCopy());
    });
    route("GET", "front/languages", true, r -> seed.get("languages").deepCopy());
    route("GET", "front/managers", true, r -> {
      JsonArray out = new JsonArray();
      new LinkedHashSet<>(r.queries("managerIds")).stream().map(managers::get).filter(Objects::nonNull)
          .forEach(m -> out.add(m.deepCopy()));
      return obj("managers", out);
    });
    route("GET", "front/operators", true, r -> obj("managers", operators()));

    route("PUT", "front/push-tokens", true, this::putPushToken);
    route("DELETE", "front/push-tokens/{key}", true, this::deletePushToken);

    route("PATCH", "front/users/me", true, this::updateUser);
    route("PATCH", "front/users/me/tags", true, r -> tags(r, true));
    route("DELETE", "front/users/me/tags", true, r -> tags(r, false));
    route("PUT", "front/users/me/pop-up/close", true, r -> record("popUp.close", r, new JsonObject()));
    route("GET", "front/app-messengers/{appMessengerName}/connect", true, this::connectMessenger);
    route("POST", "front/marketing/{kind}/{marketingId}/{action}", true, this::marketing);

    route("GET", "front/v8/user-chats/footer-categories/all", true,
        r -> obj("footerCategories", seed.get("footerCategories").deepCopy()));
    route("GET", "front/user-chats", true, this::listChats);
    route("POST", "front/user-chats", true, r -> chatRepo(newChat(r.user), null));
    route("GET", "front/user-chats/unread", true, this::unreadChats);
    route("PUT", "front/user-chats/read-all", true, this::readAll);
    route("GET", "front/user-chats/{userChatId}", true, r -> chatRepo(ownChat(r, r.path("userChatId")), null));
    route("DELETE", "front/user-chats/{userChatId}", true, this::leaveChat);
    route("PUT", "front/user-chats/{userChatId}/read", true, this::readChat);
    route("POST", "front/user-chats/{userChatId}/handle", true, this::handleChat);
    route("GET", "front/user-chats/{userChatId}/messages", true, this::listMessages);
    route("POST", "front/user-chats/{userChatId}/messages", true, this::sendMessage);
    route("POST", "cht/v1/pri-file/{channelId}/user-chats/{userChatId}/message/{fileName}", true, this::uploadFile);
    route("GET", "files/{fileId}", false, this::serveFile);  // no session: image loaders send none
    route("DELETE", "front/user-chats/{userChatId}/messages/{messageId}", true, this::deleteMessage);
    route("GET", "front/user-chats/{userChatId}/messages/{messageId}/translate", true, this::translate);
    route("PUT", "front/user-chats/{userChatId}/messages/{messageId}/form", true, this::submitForm);
    route("POST", "front/workflow-buttons", true, this::workflowButton);

    route("GET", "front/v1/channels/{channelId}/apps", true, this::listApps);
    route("PUT", "front/v1/channels/{channelId}/apps/{appId}/commands/{name}", true, this::callCommand);
    route("PUT", "front/v1/channels/{channelId}/apps/{appId}/commands/{name}/auto-complete", true, this::autoComplete);
    route("PUT", "front/v1/channels/{channelId}/apps/{appId}/token", true, this::appToken);
  }

  private JsonElement getPackage(Req r) {
    return obj("needToUpgrade", compareVersions(r.path("version"), minimumVersion) < 0);
  }

  private JsonElement boot(Req r) {
    if (!r.path("pluginKey").equals(str(plugin, "key"))) {
      throw new ApiError(404, null, "plugin not found: " + r.path("pluginKey"));
    }
    if (paymentRequired) {
      throw new ApiError(402, null, "the channel's plan needs payment");
    }
    String veilId = blankToNull(r.header("x-veil-id"));
    if (veilId == null) {
      veilId = "veil-" + token(9);
    }
    String memberId = blankToNull(r.query("memberId"));
    String userId = memberId != null ? userByMember.get(memberId) : userByVeil.get(veilId);
    JsonObject user = userId == null ? null : users.get(userId);
    boolean changed = user == null;
    if (user == null) {
      user = new JsonObject();
      user.addProperty("id", nextId("user"));
      user.addProperty("channelId", str(channel, "id"));
      if (memberId != null) {
        user.addProperty("memberId", memberId);
        userByMember.put(memberId, str(user, "id"));
      } else {
        user.addProperty("veilId", veilId);
        userByVeil.put(veilId, str(user, "id"));
      }
      user.addProperty("version", 0);
      user.addProperty("type", memberId != null ? "member" : "lead");
      user.addProperty("language", str(seed, "defaultLanguage"));
      user.add("profile", new JsonObject());
      user.add("tags", new JsonArray());
      user.addProperty("unsubscribeEmail", false);
      user.addProperty("unsubscribeTexting", false);
      user.addProperty("alert", 0);
      user.addProperty("unread", 0);
      user.addProperty("createdAt", now());
      users.put(str(user, "id"), user);
    }
    if (r.body != null && r.body.isJsonObject()) {
      changed |= mergeProfile(user, r.body.getAsJsonObject());
    }
    changed |= setIfGiven(user, "language", blankToNull(r.header("x-language")));
    changed |= setBoolean(user, "unsubscribeEmail", r.query("unsubscribeEmail"));
    changed |= setBoolean(user, "unsubscribeTexting", r.query("unsubscribeTexting"));
    if (changed) {
      bump(user);
    }
    String jwt = "session." + token(24);
    userBySession.put(jwt, str(user, "id"));

    JsonObject out = new JsonObject();
    out.add("plugin", plugin.deepCopy());
    out.add("channel", channel.deepCopy());
    out.add("user", user.deepCopy());
    out.add("bot", bot.deepCopy());
    out.addProperty("sessionJWT", jwt);
    out.addProperty("veilId", veilId);
    return out;
  }

  private JsonElement trackEvent(Req r) {
    ownChannel(r);
    String name = blankToNull(r.query("name"));
    if (name == null) {
      throw new ApiError(422, "name", "an event needs a name");
    }
    JsonElement property = r.body == null ? new JsonObject() : r.body;
    if (property.isJsonPrimitive() && property.getAsJsonPrimitive().isString()) {
      // Retrofit sends a String body as a JSON string; its content is usually JSON itself.
      String raw = property.getAsString();
      try {
        property = JsonParser.parseString(raw);
      } catch (RuntimeException notJson) {
        property = new JsonPrimitive(raw);
      }
    }
    JsonObject event = new JsonObject();
    event.addProperty("channelId", str(channel, "id"));
    event.addProperty("name", name);
    event.add("property", property);
    return record("event", r, event);
  }

  private JsonElement lounge(Req r) {
    ownChannel(r);
    JsonObject out = new JsonObject();
    out.add("channel", channel.deepCopy());
    out.add("plugin", plugin.deepCopy());
    out.add("bot", bot.deepCopy());
    JsonArray all = new JsonArray();
    managers.values().stream().filter(m -> !bool(m, "removed")).forEach(m -> all.add(m.deepCopy()));
    out.add("managers", all);
    out.add("operators", operators());
    JsonArray messengers = new JsonArray();
    seed.getAsJsonArray("appMessengers").forEach(e -> messengers.add(obj("name", str(e.getAsJsonObject(), "name"))));
    out.add("appMessengers", messengers);
    JsonArray widgets = new JsonArray();
    for (JsonElement e : seed.getAsJsonArray("appWidgets")) {
      JsonObject widget = e.getAsJsonObject().deepCopy();
      widget.remove("url");
      widget.addProperty("channelId", str(channel, "id"));
      widgets.add(widget);
    }
    out.add("appWidgetInstallations", widgets);
    return out;
  }

  /** A tap on an app widget: the web page it opens, for this user. */
  private JsonElement triggerAppWidget(Req r) {
    ownChannel(r);
    for (JsonElement e : seed.getAsJsonArray("appWidgets")) {
      JsonObject widget = e.getAsJsonObject();
      if (r.path("appWidgetId").equals(str(widget, "appWidgetId"))) {
        JsonObject action = obj("attributes", obj("url", str(widget, "url") + "?userId=" + str(r.user, "id")));
        action.addProperty("type", "web");
        return action;
      }
    }
    throw new ApiError(404, null, "no app widget " + r.path("appWidgetId"));
  }

  /** The web action of the medium link held under the id: an app link's page, or a call or mail to its phone or email. */
  private JsonElement callMediumLink(Req r) {
    ownChannel(r);
    for (JsonElement e : seed.getAsJsonArray("mediumLinks")) {
      JsonObject link = e.getAsJsonObject();
      if (r.path("mediumId").equals(str(link, "mediumId"))) {
        String url = switch (String.valueOf(str(link, "mediumType"))) {
          case "phone" -> "tel:" + str(link, "mediumId");
          case "email" -> "mailto:" + str(link, "mediumId");
          default -> str(link, "url");
        };
        JsonObject action = obj("attributes", obj("url", url));
        action.addProperty("type", "web");
        return action;
      }
    }
    throw new ApiError(404, null, "no medium link " + r.path("mediumId"));
  }

  private JsonElement loungeMedia(Req r) {
    ownChannel(r);
    Set<String> types = new HashSet<>(r.queries("types"));
    JsonArray out = new JsonArray();
    for (JsonElement e : seed.getAsJsonArray("mediumLinks")) {
      if (types.isEmpty() || types.contains(str(e.getAsJsonObject(), "mediumType"))) {
        out.add(e.deepCopy());
      }
    }
    return obj("mediumLinks", out);
  }

  private JsonElement putPushToken(Req r) {
    JsonObject body = r.bodyObject();
    String key = str(body, "key") != null ? str(body, "key") : str(body, "token");
    if (blankToNull(key) == null) {
      throw new ApiError(422, "key", "a push token needs a key or token");
    }
    JsonObject stored = body.deepCopy();
    stored.addProperty("key", key);
    stored.addProperty("userId", str(r.user, "id"));
    stored.addProperty("updatedAt", now());
    pushTokens.put(key, stored);
    return new JsonObject();
  }

  private JsonElement deletePushToken(Req r) {
    JsonObject token = pushTokens.get(r.path("key"));
    String userId = r.query("userId") != null ? r.query("userId") : str(r.user, "id");
    if (token != null && userId.equals(str(token, "userId"))) {
      pushTokens.remove(r.path("key"));
    }
    return null;
  }

  private JsonElement updateUser(Req r) {
    JsonObject body = r.bodyObject();
    JsonObject profile = body.has("profile") && body.get("profile").isJsonObject()
        ? body.getAsJsonObject("profile") : new JsonObject();
    validateProfile(profile);
    boolean changed = mergeProfile(r.user, profile);
    changed |= setIfGiven(r.user, "language", blankToNull(str(body, "language")));
    changed |= setBoolean(r.user, "unsubscribeEmail", str(body, "unsubscribeEmail"));
    changed |= setBoolean(r.user, "unsubscribeTexting", str(body, "unsubscribeTexting"));
    if (changed) {
      bump(r.user);
    }
    return userRepo(r.user);
  }

  private JsonElement tags(Req r, boolean add) {
    Set<String> tags = new LinkedHashSet<>();
    r.user.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
    List<String> given = r.queries("tags").stream().map(String::trim).filter(t -> !t.isEmpty()).toList();
    boolean changed = add ? tags.addAll(given) : tags.removeAll(given);
    int max = seed.get("maxTags").getAsInt();
    if (tags.size() > max) {
      throw new ApiError(422, "tags", "a user can have at most " + max + " tags");
    }
    if (changed) {
      JsonArray out = new JsonArray();
      tags.forEach(out::add);
      r.user.add("tags", out);
      bump(r.user);
    }
    return userRepo(r.user);
  }

  private JsonElement connectMessenger(Req r) {
    for (JsonElement e : seed.getAsJsonArray("appMessengers")) {
      JsonObject messenger = e.getAsJsonObject();
      if (r.path("appMessengerName").equals(str(messenger, "name"))) {
        return obj("uri", str(messenger, "connectUrl") + "?channelId=" + str(channel, "id")
            + "&userId=" + str(r.user, "id"));
      }
    }
    throw new ApiError(404, null, "no app messenger " + r.path("appMessengerName"));
  }

  private JsonElement marketing(Req r) {
    String kind = r.path("kind");
    String action = r.path("action");
    if (!(kind.equals("campaigns") || kind.equals("one-time-msgs")) || !(action.equals("click")
        || action.equals("view"))) {
      throw new ApiError(404, null, "no such path");
    }
    JsonObject event = new JsonObject();
    event.addProperty("marketingId", r.path("marketingId"));
    event.addProperty("userId", r.query("userId") != null ? r.query("userId") : str(r.user, "id"));
    event.addProperty("userChatId", r.query("userChatId"));
    event.addProperty("url", r.query("url"));
    return record((kind.equals("campaigns") ? "campaign." : "oneTimeMsg.") + action, r, event);
  }

  private JsonElement record(String type, Req r, JsonObject event) {
    event.addProperty("type", type);
    event.addProperty("id", nextId("ev"));
    event.addProperty("userId", event.has("userId") ? str(event, "userId") : str(r.user, "id"));
    event.addProperty("createdAt", now());
    events.add(event);
    return null;
  }

  // ---------------------------------------------------------------- chats

  private JsonElement listChats(Req r) {
    boolean desc = order(r.query("order"));
    int limit = limit(r.query("limit"), 50, 500);
    Comparator<JsonObject> byUpdate = Comparator.<JsonObject>comparingLong(c -> c.get("updatedAt").getAsLong())
        .thenComparing(c -> str(c, "id"));
    if (desc) {
      byUpdate = byUpdate.reversed();
    }
    List<JsonObject> list = userChats(r.user).stream().sorted(byUpdate).toList();
    String since = blankToNull(r.query("since"));
    int start = 0;
    if (since != null) {
      int cut = since.indexOf('_');
      long at;
      try {
        at = Long.parseLong(since.substring(0, Math.max(cut, 0)));
      } catch (NumberFormatException e) {
        throw new ApiError(422, "since", "not a cursor from this list: " + since);
      }
      JsonObject key = new JsonObject();
      key.addProperty("updatedAt", at);
      key.addProperty("id", since.substring(cut + 1));
      while (start < list.size() && byUpdate.compare(list.get(start), key) <= 0) {
        start++;
      }
    }
    List<JsonObject> page = list.subList(start, Math.min(list.size(), start + limit));
    String next = start + limit < list.size()
        ? page.get(page.size() - 1).get("updatedAt").getAsLong() + "_" + str(page.get(page.size() - 1), "id")
        : null;
    return chatsRepo(page, next);
  }

  private JsonElement unreadChats(Req r) {
    List<JsonObject> list = userChats(r.user).stream()
        .filter(c -> sessions.get(str(c, "id")).get("unread").getAsInt() > 0
            || sessions.get(str(c, "id")).get("alert").getAsInt() > 0)
        .sorted(Comparator.<JsonObject>comparingLong(c -> c.get("updatedAt").getAsLong()).reversed())
        .toList();
    return chatsRepo(list, null);
  }

  private JsonElement readAll(Req r) {
    long now = now();
    userChats(r.user).forEach(c -> {
      markRead(sessions.get(str(c, "id")), now);
      emit("update", "chatSession", sessions.get(str(c, "id")), null, str(r.user, "id"));
    });
    refreshUser(r.user);
    return null;
  }

  private JsonElement readChat(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    markRead(sessions.get(str(chat, "id")), now());
    emit("update", "chatSession", sessions.get(str(chat, "id")), null, str(r.user, "id"));
    refreshUser(r.user);
    return null;
  }

  private JsonElement leaveChat(Req r) {
    String id = str(ownChat(r, r.path("userChatId")), "id");
    emit("delete", "userChat", chats.remove(id), null, str(r.user, "id"));
    emit("delete", "chatSession", sessions.remove(id), null, str(r.user, "id"));
    messages.remove(id);
    refreshUser(r.user);
    return null;
  }

  private JsonElement handleChat(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    JsonObject message = null;
    if (str(chat, "handlingType") == null && messages.get(str(chat, "id")).isEmpty()) {
      JsonObject workflow = seed.getAsJsonObject("workflow");
      message = postSection(chat, section(str(workflow, "startSectionId")));
    }
    return chatRepo(chat, message);
  }

  private JsonObject newChat(JsonObject user) {
    long now = now();
    JsonObject chat = new JsonObject();
    chat.addProperty("id", nextId("uc"));
    chat.addProperty("channelId", str(channel, "id"));
    chat.addProperty("userId", str(user, "id"));
    chat.addProperty("state", "opened");
    chat.addProperty("footerCategory", "determinedByFront");
    chat.addProperty("createdAt", now);
    chat.addProperty("updatedAt", now);
    chats.put(str(chat, "id"), chat);
    JsonObject session = new JsonObject();
    session.addProperty("id", nextId("ses"));
    session.addProperty("chatId", str(chat, "id"));
    session.addProperty("chatType", "userChat");
    session.addProperty("personType", "user");
    session.addProperty("personId", str(user, "id"));
    session.addProperty("unread", 0);
    session.addProperty("alert", 0);
    session.addProperty("readAt", now);
    session.addProperty("updatedAt", now);
    sessions.put(str(chat, "id"), session);
    messages.put(str(chat, "id"), new ArrayList<>());
    emit("create", "userChat", chat, null, str(user, "id"));
    emit("create", "chatSession", session, null, str(user, "id"));
    refreshUser(user);
    return chat;
  }

  // ---------------------------------------------------------------- messages

  private JsonElement listMessages(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    boolean desc = order(r.query("order"));
    int limit = limit(r.query("limit"), 30, 200);
    List<JsonObject> list = new ArrayList<>(messages.get(str(chat, "id")));
    if (desc) {
      Collections.reverse(list);
    }
    int start = 0;
    String since = blankToNull(r.query("since"));
    if (since != null) {
      start = indexOfId(list, since) + 1;
      if (start == 0) {
        throw new ApiError(422, "since", "no message " + since + " in this chat");
      }
    }
    List<JsonObject> page = list.subList(start, Math.min(list.size(), start + limit));
    JsonObject out = new JsonObject();
    out.add("messages", copies(page));
    if (start + limit < list.size()) {
      out.addProperty("next", str(page.get(page.size() - 1), "id"));
    }
    if (start > 0 && !page.isEmpty()) {
      out.addProperty("prev", str(page.get(0), "id"));  // use with the opposite order
    }
    out.add("sessions", copies(List.of(sessions.get(str(chat, "id")))));
    addPeople(out, page, List.of(chat));
    return out;
  }

  private JsonElement sendMessage(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    JsonObject body = r.bodyObject();
    String requestId = str(body, "requestId");
    JsonObject existing = byRequestId(chat, requestId);
    if (existing != null) {
      return messageRepo(existing, chat);
    }
    JsonArray blocks = body.has("blocks") && body.get("blocks").isJsonArray() ? body.getAsJsonArray("blocks") : null;
    String text = str(body, "plainText");
    if (text == null && blocks != null) {
      List<String> values = new ArrayList<>();
      blocks.forEach(b -> {
        if (b.isJsonObject() && str(b.getAsJsonObject(), "value") != null) {
          values.add(str(b.getAsJsonObject(), "value"));
        }
      });
      text = String.join("\n", values);
    }
    boolean hasFiles = body.has("files") && body.get("files").isJsonArray() && body.getAsJsonArray("files").size() > 0;
    if ((text == null || text.isBlank()) && !hasFiles) {
      throw new ApiError(422, "plainText", "a message needs text or files");
    }
    JsonObject extras = new JsonObject();
    for (String key : List.of("requestId", "files", "webPage", "options", "language")) {
      if (body.has(key) && !body.get(key).isJsonNull()) {
        extras.add(key, body.get(key).deepCopy());
      }
    }
    if (blocks != null) {
      extras.add("blocks", blocks.deepCopy());
    }
    if ("closed".equals(str(chat, "state"))) {
      chat.addProperty("state", "opened");  // the user writing again reopens the chat
    }
    JsonObject message = addMessage(chat, "user", str(r.user, "id"), text, extras);
    return messageRepo(message, chat);
  }

  /** Keeps the bytes of a file for a message; answers its fields, with a url on this server that serves them. */
  private JsonElement uploadFile(Req r) {
    ownChannel(r);
    ownChat(r, r.path("userChatId"));
    if (r.bytes.length == 0) {
      throw new ApiError(422, null, "the file is empty");
    }
    JsonObject file = new JsonObject();
    String id = nextId("file");
    file.addProperty("id", id);
    file.addProperty("name", r.path("fileName"));
    file.addProperty("size", r.bytes.length);
    file.addProperty("type", Objects.requireNonNullElse(r.header("Content-Type"), "application/octet-stream"));
    file.addProperty("url", getBaseUrl() + "files/" + id);
    files.put(id, file);
    fileBytes.put(id, r.bytes);
    return file.deepCopy();
  }

  /** Answers an uploaded file's bytes with its type, itself rather than as JSON. */
  private JsonElement serveFile(Req r) {
    JsonObject file = files.get(r.path("fileId"));
    if (file == null) {
      throw new ApiError(404, null, "no file " + r.path("fileId"));
    }
    byte[] bytes = fileBytes.get(str(file, "id"));
    r.exchange.getResponseHeaders().set("Content-Type", str(file, "type"));
    try {
      r.exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = r.exchange.getResponseBody()) {
        out.write(bytes);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return null;
  }

  private JsonElement deleteMessage(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    List<JsonObject> list = messages.get(str(chat, "id"));
    int index = indexOfId(list, r.path("messageId"));
    if (index < 0) {
      throw new ApiError(404, null, "no message " + r.path("messageId"));
    }
    JsonObject message = list.get(index);
    if (!"user".equals(str(message, "personType")) || !str(r.user, "id").equals(str(message, "personId"))) {
      throw new ApiError(403, null, "only the user's own messages can be deleted");
    }
    list.remove(index);
    message.addProperty("version", message.get("version").getAsLong() + 1);
    message.addProperty("updatedAt", now());
    if (list.isEmpty()) {
      chat.remove("frontMessageId");
    } else {
      chat.addProperty("frontMessageId", str(list.get(list.size() - 1), "id"));
    }
    JsonObject removed = message.deepCopy();
    removed.addProperty("removed", true);
    emit("delete", "message", removed, null, str(r.user, "id"));
    emit("update", "userChat", chat, null, str(r.user, "id"));
    return messageRepo(message, chat);
  }

  private JsonElement translate(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    List<JsonObject> list = messages.get(str(chat, "id"));
    int index = indexOfId(list, r.path("messageId"));
    if (index < 0) {
      throw new ApiError(404, null, "no message " + r.path("messageId"));
    }
    String language = blankToNull(r.query("language"));
    boolean known = false;
    for (JsonElement l : seed.getAsJsonArray("languages")) {
      known |= Objects.equals(language, str(l.getAsJsonObject(), "code"));
    }
    if (!known) {
      throw new ApiError(422, "language", "no translation into " + language);
    }
    String text = StandInTranslator.translate(str(list.get(index), "plainText"), language);
    JsonObject block = new JsonObject();
    block.addProperty("type", "text");
    block.addProperty("value", text);
    JsonArray blocks = new JsonArray();
    blocks.add(block);
    JsonObject out = new JsonObject();
    out.addProperty("text", text);
    out.add("blocks", blocks);
    out.addProperty("language", language);
    return out;
  }

  // ---------------------------------------------------------------- app store

  /** The seed's apps and commands, without what only the server knows (a command's action, a parameter's choices). */
  private JsonElement listApps(Req r) {
    ownChannel(r);
    JsonArray commands = new JsonArray();
    for (JsonElement e : seed.getAsJsonArray("commands")) {
      JsonObject command = e.getAsJsonObject().deepCopy();
      command.remove("action");
      command.getAsJsonArray("paramDefinitions").forEach(p -> p.getAsJsonObject().remove("choices"));
      commands.add(command);
    }
    JsonObject out = obj("apps", seed.get("apps").deepCopy());
    out.add("commands", commands);
    return out;
  }

  private JsonObject command(Req r) {
    ownChannel(r);
    for (JsonElement e : seed.getAsJsonArray("commands")) {
      JsonObject command = e.getAsJsonObject();
      if (r.path("appId").equals(str(command, "appId")) && r.path("name").equals(str(command, "name"))) {
        return command;
      }
    }
    throw new ApiError(404, null, "no command " + r.path("name") + " in app " + r.path("appId"));
  }

  /**
   * Runs a command: its required parameters must be given; the answer is the command's action, a web action's
   * URL with the parameters put in for {name}, a wam action's arguments being the parameters. Recorded as event
   * "command.call".
   */
  private JsonElement callCommand(Req r) {
    JsonObject command = command(r);
    JsonObject body = r.bodyObject();
    JsonObject input = body.has("input") && body.get("input").isJsonObject() ? body.getAsJsonObject("input") : new JsonObject();
    for (JsonElement p : command.getAsJsonArray("paramDefinitions")) {
      String name = str(p.getAsJsonObject(), "name");
      if (bool(p.getAsJsonObject(), "required") && (!input.has(name) || str(input, name).isBlank())) {
        throw new ApiError(422, "input." + name, "the command needs " + name);
      }
    }
    JsonObject event = new JsonObject();
    event.addProperty("appId", r.path("appId"));
    event.addProperty("name", r.path("name"));
    event.add("input", input.deepCopy());
    if (body.has("chat")) {
      event.add("chat", body.get("chat").deepCopy());
    }
    record("command.call", r, event);

    JsonObject action = command.getAsJsonObject("action").deepCopy();
    JsonObject attributes = action.getAsJsonObject("attributes");
    if ("web".equals(str(action, "type"))) {
      String url = str(attributes, "url");
      for (Map.Entry<String, JsonElement> e : input.entrySet()) {
        url = url.replace("{" + e.getKey() + "}", URLEncoder.encode(e.getValue().getAsString(), StandardCharsets.UTF_8));
      }
      attributes.addProperty("url", url);
    } else if ("wam".equals(str(action, "type"))) {
      attributes.add("wamArgs", input.deepCopy());
    }
    return action;
  }

  /** The focused parameter's choices whose name or value holds what is typed in it. */
  private JsonElement autoComplete(Req r) {
    JsonObject command = command(r);
    JsonObject body = r.bodyObject();
    JsonObject focused = null;
    if (body.has("input") && body.get("input").isJsonArray()) {
      for (JsonElement e : body.getAsJsonArray("input")) {
        if (bool(e.getAsJsonObject(), "focused")) {
          focused = e.getAsJsonObject();
        }
      }
    }
    if (focused == null) {
      throw new ApiError(422, "input", "no focused parameter");
    }
    String typed = String.valueOf(str(focused, "value")).trim().toLowerCase(Locale.ROOT);
    JsonArray choices = new JsonArray();
    for (JsonElement p : command.getAsJsonArray("paramDefinitions")) {
      if (Objects.equals(str(p.getAsJsonObject(), "name"), str(focused, "name")) && p.getAsJsonObject().has("choices")) {
        for (JsonElement c : p.getAsJsonObject().getAsJsonArray("choices")) {
          String name = String.valueOf(str(c.getAsJsonObject(), "name")).toLowerCase(Locale.ROOT);
          String value = String.valueOf(str(c.getAsJsonObject(), "value")).toLowerCase(Locale.ROOT);
          if (name.contains(typed) || value.contains(typed)) {
            choices.add(c.deepCopy());
          }
        }
      }
    }
    return obj("choices", choices);
  }

  /** A token for the user to act in an app, valid for an hour (its refresh token for a day). */
  private JsonElement appToken(Req r) {
    ownChannel(r);
    boolean known = false;
    for (JsonElement a : seed.getAsJsonArray("apps")) {
      known |= r.path("appId").equals(str(a.getAsJsonObject(), "id"));
    }
    if (!known) {
      throw new ApiError(404, null, "no app " + r.path("appId"));
    }
    long now = now();
    JsonObject out = new JsonObject();
    out.addProperty("access_token", token(24));
    out.addProperty("expires_at", now + 3_600_000L);
    out.addProperty("refresh_token", token(24));
    out.addProperty("refresh_token_expires_at", now + 86_400_000L);
    JsonArray scope = new JsonArray();
    scope.add("channel-" + str(channel, "id"));
    scope.add("user-" + str(r.user, "id"));
    out.add("scope", scope);
    return out;
  }

  private JsonElement submitForm(Req r) {
    JsonObject chat = ownChat(r, r.path("userChatId"));
    List<JsonObject> list = messages.get(str(chat, "id"));
    int index = indexOfId(list, r.path("messageId"));
    if (index < 0) {
      throw new ApiError(404, null, "no message " + r.path("messageId"));
    }
    JsonObject message = list.get(index);
    JsonObject form = message.has("form") && message.get("form").isJsonObject() ? message.getAsJsonObject("form") : null;
    if (form == null) {
      throw new ApiError(422, null, "the message has no form");
    }
    if (form.has("submittedAt") && !bool(form, "canRetry")) {
      throw new ApiError(422, null, "the form was already submitted");
    }
    JsonObject body = r.bodyObject();
    if (!body.has("inputs") || !body.get("inputs").isJsonArray()) {
      throw new ApiError(422, "inputs", "a form submission needs inputs");
    }
    JsonObject profile = new JsonObject();
    for (JsonElement e : body.getAsJsonArray("inputs")) {
      JsonObject input = e.getAsJsonObject();
      String binding = str(input, "bindingKey");
      if (binding != null && binding.startsWith("user.profile.") && input.has("value")) {
        profile.add(binding.substring("user.profile.".length()), input.get("value").deepCopy());
      }
    }
    validateProfile(profile);
    form.add("inputs", body.getAsJsonArray("inputs").deepCopy());
    form.addProperty("submittedAt", now());
    message.addProperty("version", message.get("version").getAsLong() + 1);
    message.addProperty("updatedAt", now());
    if (mergeProfile(r.user, profile)) {
      bump(r.user);
    }
    emit("update", "message", message, messageRefers(message, chat), str(r.user, "id"));
    return messageRepo(message, chat);
  }

  private JsonElement workflowButton(Req r) {
    String buttonId = blankToNull(r.query("buttonId"));
    JsonObject button = null;
    for (JsonElement s : seed.getAsJsonObject("workflow").getAsJsonArray("sections")) {
      for (JsonElement b : s.getAsJsonObject().getAsJsonArray("buttons")) {
        if (Objects.equals(buttonId, str(b.getAsJsonObject(), "id"))) {
          button = b.getAsJsonObject();
        }
      }
    }
    if (button == null) {
      throw new ApiError(404, null, "no workflow button " + buttonId);
    }
    String chatId = blankToNull(r.query("userChatId"));
    JsonObject chat = chatId == null ? newChat(r.user) : ownChat(r, chatId);
    String requestId = blankToNull(r.query("requestId"));
    JsonObject existing = byRequestId(chat, requestId);
    if (existing != null) {
      return messageRepo(existing, chat);
    }
    JsonObject extras = new JsonObject();
    if (requestId != null) {
      extras.addProperty("requestId", requestId);
    }
    JsonObject message = addMessage(chat, "user", str(r.user, "id"), str(button, "name"), extras);
    JsonObject next = section(str(button, "nextSectionId"));
    if (next != null) {
      postSection(chat, next);
    } else {
      chat.remove("handlingType");
      chat.remove("handling");
      emit("update", "userChat", chat, null, str(r.user, "id"));
    }
    return messageRepo(message, chat);
  }

  /** The bot posts a workflow section; the chat stays in the workflow while the section offers buttons. */
  private JsonObject postSection(JsonObject chat, JsonObject section) {
    JsonObject workflow = seed.getAsJsonObject("workflow");
    JsonArray buttons = section.getAsJsonArray("buttons");
    JsonObject extras = new JsonObject();
    if (buttons.size() > 0) {
      JsonObject handlingBot = new JsonObject();
      handlingBot.addProperty("name", str(bot, "name"));
      handlingBot.addProperty("avatarUrl", str(bot, "avatarUrl"));
      JsonObject handling = new JsonObject();
      handling.addProperty("id", str(workflow, "id"));
      handling.addProperty("type", "workflow");
      handling.add("buttons", buttons.deepCopy());
      handling.add("bot", handlingBot);
      extras.add("handling", handling);
      chat.addProperty("handlingType", "workflow");
      chat.add("handling", handling.deepCopy());
    } else {
      chat.remove("handlingType");
      chat.remove("handling");
    }
    if (str(section, "assigneeId") != null) {
      chat.addProperty("assigneeId", str(section, "assigneeId"));
    }
    return addMessage(chat, "bot", str(bot, "id"), str(section, "text"), extras);
  }

  private JsonObject section(String id) {
    for (JsonElement s : seed.getAsJsonObject("workflow").getAsJsonArray("sections")) {
      if (Objects.equals(id, str(s.getAsJsonObject(), "id"))) {
        return s.getAsJsonObject();
      }
    }
    return null;
  }

  /** Stores a message: bumps the chat, counts it as unread for the user unless the user wrote it. */
  private JsonObject addMessage(JsonObject chat, String personType, String personId, String text, JsonObject extras) {
    long now = now();
    JsonObject m = new JsonObject();
    m.addProperty("id", nextId("msg"));
    m.addProperty("chatId", str(chat, "id"));
    m.addProperty("chatType", "userChat");
    m.addProperty("personType", personType);
    m.addProperty("personId", personId);
    m.addProperty("plainText", text);
    JsonArray blocks = new JsonArray();
    if (text != null && !text.isEmpty()) {
      JsonObject block = new JsonObject();
      block.addProperty("type", "text");
      block.addProperty("value", text);
      blocks.add(block);
    }
    m.add("blocks", blocks);
    if (extras != null) {
      extras.entrySet().forEach(e -> m.add(e.getKey(), e.getValue().deepCopy()));
    }
    m.addProperty("createdAt", now);
    m.addProperty("updatedAt", now);
    m.addProperty("version", 1);
    messages.get(str(chat, "id")).add(m);
    chat.addProperty("updatedAt", now);
    chat.addProperty("frontMessageId", str(m, "id"));
    JsonObject session = sessions.get(str(chat, "id"));
    if ("user".equals(personType)) {
      markRead(session, now);
    } else {
      session.addProperty("unread", session.get("unread").getAsInt() + 1);
      session.addProperty("alert", session.get("alert").getAsInt() + 1);
      session.addProperty("updatedAt", now);
    }
    refreshUser(users.get(str(chat, "userId")));
    String userId = str(chat, "userId");
    JsonObject refers = messageRefers(m, chat);
    emit("create", "message", m, refers, userId);
    emit("update", "userChat", chat, refers, userId);
    emit("update", "chatSession", session, null, userId);
    if (!"user".equals(personType) && !sockets.hasJoined(userId, str(chat, "id"))) {
      emit("push", "message", m, refers, userId);  // the user does not have the chat open
    }
    return m;
  }

  /** The chat and the writer (manager or bot) of a message. */
  private JsonObject messageRefers(JsonObject message, JsonObject chat) {
    JsonObject refers = new JsonObject();
    refers.add("userChat", chat);
    if ("manager".equals(str(message, "personType")) && managers.containsKey(str(message, "personId"))) {
      refers.add("manager", managers.get(str(message, "personId")));
    } else if ("bot".equals(str(message, "personType"))) {
      refers.add("bot", bot);
    }
    return refers;
  }

  /** Tells the sockets of a user (of every user for null) of a change, as {type, entity, refers}. */
  private void emit(String event, String type, JsonObject entity, JsonObject refers, String userId) {
    JsonObject data = new JsonObject();
    data.addProperty("type", type);
    data.add("entity", entity.deepCopy());
    if (refers != null) {
      data.add("refers", refers.deepCopy());
    }
    sockets.send(userId, event, data);
  }

  private JsonObject byRequestId(JsonObject chat, String requestId) {
    if (requestId == null) {
      return null;
    }
    return messages.get(str(chat, "id")).stream().filter(m -> requestId.equals(str(m, "requestId")))
        .findFirst().orElse(null);
  }

  // ---------------------------------------------------------------- answers

  private JsonObject userRepo(JsonObject user) {
    return obj("user", user.deepCopy());
  }

  private JsonObject chatsRepo(List<JsonObject> chatList, String next) {
    JsonObject out = new JsonObject();
    if (next != null) {
      out.addProperty("next", next);
    }
    out.add("userChats", copies(chatList));
    List<JsonObject> sessionList = new ArrayList<>();
    List<JsonObject> last = new ArrayList<>();
    for (JsonObject chat : chatList) {
      sessionList.add(sessions.get(str(chat, "id")));
      List<JsonObject> list = messages.get(str(chat, "id"));
      if (!list.isEmpty()) {
        last.add(list.get(list.size() - 1));
      }
    }
    out.add("sessions", copies(sessionList));
    out.add("messages", copies(last));
    addPeople(out, last, chatList);
    return out;
  }

  private JsonObject chatRepo(JsonObject chat, JsonObject message) {
    List<JsonObject> list = messages.get(str(chat, "id"));
    if (message == null && !list.isEmpty()) {
      message = list.get(list.size() - 1);
    }
    JsonObject out = new JsonObject();
    out.add("userChat", chat.deepCopy());
    out.add("session", sessions.get(str(chat, "id")).deepCopy());
    if (message != null) {
      out.add("message", message.deepCopy());
    }
    addPeople(out, message == null ? List.of() : List.of(message), List.of(chat));
    return out;
  }

  private JsonObject messageRepo(JsonObject message, JsonObject chat) {
    JsonObject out = new JsonObject();
    out.add("message", message.deepCopy());
    out.add("userChat", chat.deepCopy());
    out.add("session", sessions.get(str(chat, "id")).deepCopy());
    return out;
  }

  /** The managers and the bot that wrote the given messages or are assigned to the given chats. */
  private void addPeople(JsonObject out, List<JsonObject> messageList, List<JsonObject> chatList) {
    Set<String> managerIds = new LinkedHashSet<>();
    boolean withBot = false;
    for (JsonObject m : messageList) {
      if ("manager".equals(str(m, "personType"))) {
        managerIds.add(str(m, "personId"));
      }
      withBot |= "bot".equals(str(m, "personType"));
    }
    chatList.forEach(c -> {
      if (str(c, "assigneeId") != null) {
        managerIds.add(str(c, "assigneeId"));
      }
    });
    JsonArray managerArray = new JsonArray();
    managerIds.stream().map(managers::get).filter(Objects::nonNull).forEach(m -> managerArray.add(m.deepCopy()));
    JsonArray botArray = new JsonArray();
    if (withBot) {
      botArray.add(bot.deepCopy());
    }
    out.add("managers", managerArray);
    out.add("bots", botArray);
  }

  /** The channel operation with inOperation, todayHoliday and nextOperatingAt computed for now. */
  private JsonObject operationView(JsonObject op) {
    JsonObject out = op.deepCopy();
    String zoneName = str(op, "timeZone") != null ? str(op, "timeZone") : str(channel, "timeZone");
    ZonedDateTime now = ZonedDateTime.now(clock.withZone(ZoneId.of(zoneName)));
    Set<String> holidays = new HashSet<>();
    if (op.has("holidays")) {
      op.getAsJsonArray("holidays").forEach(h -> holidays.add(str(h.getAsJsonObject(), "date")));
    }
    boolean todayHoliday = holidays.contains(now.toLocalDate().toString());
    out.addProperty("todayHoliday", todayHoliday);
    if (!bool(op, "operationTimeScheduling")) {
      return out;  // without scheduling, the held inOperation flag stands
    }
    int minute = now.getHour() * 60 + now.getMinute();
    boolean open = !todayHoliday && ranges(op, now.getDayOfWeek()).stream()
        .anyMatch(t -> t[0] <= minute && minute < t[1]);
    out.addProperty("inOperation", open);
    out.remove("nextOperatingAt");
    if (!open) {
      for (int d = 0; d < 15; d++) {
        LocalDate date = now.toLocalDate().plusDays(d);
        if (holidays.contains(date.toString())) {
          continue;
        }
        ZonedDateTime start = ranges(op, date.getDayOfWeek()).stream()
            .map(t -> date.atStartOfDay(now.getZone()).plusMinutes(t[0]))
            .filter(z -> z.isAfter(now)).min(Comparator.naturalOrder()).orElse(null);
        if (start != null) {
          out.addProperty("nextOperatingAt", start.toInstant().toEpochMilli());
          break;
        }
      }
    }
    return out;
  }

  private static List<int[]> ranges(JsonObject op, DayOfWeek day) {
    List<int[]> out = new ArrayList<>();
    String name = day.name().substring(0, 3).toLowerCase(Locale.ROOT);
    if (op.has("operationTimeRanges")) {
      for (JsonElement e : op.getAsJsonArray("operationTimeRanges")) {
        JsonObject t = e.getAsJsonObject();
        if (name.equals(str(t, "dayOfWeek"))) {
          out.add(new int[] {t.get("from").getAsInt(), t.get("to").getAsInt()});
        }
      }
    }
    return out;
  }

  private List<String> operatorIds() {
    List<String> ids = new ArrayList<>();
    seed.getAsJsonArray("operatorIds").forEach(e -> ids.add(e.getAsString()));
    return ids;
  }

  private JsonArray operators() {
    JsonArray out = new JsonArray();
    operatorIds().stream().map(managers::get).filter(m -> m != null && !bool(m, "removed"))
        .forEach(m -> out.add(m.deepCopy()));
    return out;
  }

  // ---------------------------------------------------------------- user state

  private List<JsonObject> userChats(JsonObject user) {
    return chats.values().stream().filter(c -> str(user, "id").equals(str(c, "userId"))).toList();
  }

  private JsonObject ownChat(Req r, String chatId) {
    JsonObject chat = chats.get(chatId);
    if (chat == null || !str(r.user, "id").equals(str(chat, "userId"))) {
      throw new ApiError(404, null, "no user chat " + chatId);
    }
    return chat;
  }

  private void ownChannel(Req r) {
    if (!r.path("channelId").equals(str(channel, "id"))) {
      throw new ApiError(404, null, "no channel " + r.path("channelId"));
    }
  }

  private static void markRead(JsonObject session, long now) {
    session.addProperty("unread", 0);
    session.addProperty("alert", 0);
    session.addProperty("readAt", now);
    session.addProperty("updatedAt", now);
  }

  /** Recomputes the user's unread and alert totals and main chat; a change is a new version. */
  private void refreshUser(JsonObject user) {
    if (user == null) {
      return;
    }
    int unread = 0;
    int alert = 0;
    JsonObject main = null;
    for (JsonObject chat : userChats(user)) {
      JsonObject session = sessions.get(str(chat, "id"));
      unread += session.get("unread").getAsInt();
      alert += session.get("alert").getAsInt();
      if ("opened".equals(str(chat, "state"))
          && (main == null || chat.get("updatedAt").getAsLong() > main.get("updatedAt").getAsLong())) {
        main = chat;
      }
    }
    boolean changed = user.get("unread").getAsInt() != unread || user.get("alert").getAsInt() != alert;
    user.addProperty("unread", unread);
    user.addProperty("alert", alert);
    changed |= set(user, "mainChatId", main == null ? null : str(main, "id"));
    if (changed) {
      bump(user);
    }
  }

  private void bump(JsonObject user) {
    user.addProperty("version", user.get("version").getAsLong() + 1);
    user.addProperty("updatedAt", now());
    emit("update", "user", user, null, str(user, "id"));
  }

  /** Merges a profile map (null removes a key); "name" also sets the user's name. */
  private static boolean mergeProfile(JsonObject user, JsonObject profile) {
    JsonObject held = user.getAsJsonObject("profile");
    boolean changed = false;
    for (Map.Entry<String, JsonElement> e : profile.entrySet()) {
      if (e.getValue().isJsonNull()) {
        changed |= held.remove(e.getKey()) != null;
      } else if (!e.getValue().equals(held.get(e.getKey()))) {
        held.add(e.getKey(), e.getValue().deepCopy());
        changed = true;
      }
    }
    if (profile.has("name")) {
      set(user, "name", str(held, "name"));
    }
    return changed;
  }

  private static void validateProfile(JsonObject profile) {
    JsonArray errors = new JsonArray();
    check(profile, "email", EMAIL, "the email must contain @", errors);
    check(profile, "mobileNumber", MOBILE, "the mobile number must start with + and digits", errors);
    if (errors.size() > 0) {
      throw new ApiError(422, errors);
    }
  }

  private static void check(JsonObject profile, String key, Pattern pattern, String message, JsonArray errors) {
    JsonElement value = profile.get(key);
    if (value == null || value.isJsonNull()) {
      return;
    }
    if (!value.isJsonPrimitive() || !pattern.matcher(value.getAsString().trim()).matches()) {
      errors.add(error(key, message));
    }
  }

  // ---------------------------------------------------------------- HTTP plumbing

  private interface Handler {
    JsonElement handle(Req r);
  }

  private record Route(String method, String template, Pattern pattern, List<String> names, boolean auth,
      Handler handler) {
  }

  private void route(String method, String template, boolean auth, Handler handler) {
    List<String> names = new ArrayList<>();
    StringBuilder regex = new StringBuilder();
    for (String segment : template.split("/")) {
      regex.append(regex.length() == 0 ? "" : "/");
      if (segment.startsWith("{")) {
        names.add(segment.substring(1, segment.length() - 1));
        regex.append("([^/]+)");
      } else {
        regex.append(Pattern.quote(segment));
      }
    }
    routes.add(new Route(method, template, Pattern.compile(regex.toString()), names, auth, handler));
  }

  private void dispatch(HttpExchange exchange) throws IOException {
    int status = 200;
    JsonElement answer;
    try {
      String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
      Route found = null;
      Matcher matcher = null;
      boolean pathKnown = false;
      for (Route route : routes) {
        Matcher m = route.pattern.matcher(path);
        if (m.matches()) {
          pathKnown = true;
          if (route.method.equals(exchange.getRequestMethod())) {
            found = route;
            matcher = m;
            break;
          }
        }
      }
      if (found == null) {
        throw pathKnown ? new ApiError(405, null, exchange.getRequestMethod() + " is not served on " + path)
            : new ApiError(404, null, "no such path: " + path);
      }
      Req r = new Req(exchange);
      for (int i = 0; i < found.names.size(); i++) {
        r.pathParams.put(found.names.get(i), URLDecoder.decode(matcher.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
      }
      synchronized (this) {
        if (downRoutes.contains(found.template)) {
          throw new ApiError(503, null, "unavailable for now: " + path);
        }
        if (found.auth) {
          String userId = userBySession.get(String.valueOf(r.header("x-session")));
          r.user = userId == null ? null : users.get(userId);
          if (r.user == null) {
            throw new ApiError(401, null, "a valid session is needed in header x-session");
          }
        }
        answer = found.handler.handle(r);
      }
    } catch (ApiError e) {
      status = e.status;
      answer = obj("errors", e.errors);
    } catch (RuntimeException e) {
      status = 500;
      answer = obj("errors", arrayOf(error(null, String.valueOf(e))));
    }
    if (exchange.getResponseCode() != -1) {
      return;  // the handler answered itself (serveFile)
    }
    byte[] bytes = GSON.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static final class Req {
    final HttpExchange exchange;
    final Map<String, String> pathParams = new HashMap<>();
    final Map<String, List<String>> queryParams;
    final JsonElement body;
    final byte[] bytes;
    JsonObject user;

    Req(HttpExchange exchange) throws IOException {
      this.exchange = exchange;
      this.queryParams = parseForm(exchange.getRequestURI().getRawQuery());
      this.bytes = exchange.getRequestBody().readAllBytes();
      String text = new String(bytes, StandardCharsets.UTF_8);
      String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
      if (text.isBlank()) {
        body = null;
      } else if (type.startsWith("application/x-www-form-urlencoded")) {
        JsonObject form = new JsonObject();
        parseForm(text).forEach((k, v) -> form.addProperty(k, v.get(v.size() - 1)));
        body = form;
      } else if (!type.contains("json")) {
        body = null;  // not JSON, e.g. an uploaded file: the handler reads bytes
      } else {
        try {
          body = JsonParser.parseString(text);
        } catch (RuntimeException e) {
          throw new ApiError(400, null, "the body is not JSON");
        }
      }
    }

    String path(String name) {
      return pathParams.get(name);
    }

    String query(String name) {
      List<String> values = queryParams.get(name);
      return values == null ? null : values.get(0);
    }

    List<String> queries(String name) {
      return queryParams.getOrDefault(name, List.of());
    }

    String header(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }

    JsonObject bodyObject() {
      if (body == null || !body.isJsonObject()) {
        throw new ApiError(400, null, "a JSON object body is needed");
      }
      return body.getAsJsonObject();
    }
  }

  private static Map<String, List<String>> parseForm(String raw) {
    Map<String, List<String>> out = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return out;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      out.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
    return out;
  }

  private static final class ApiError extends RuntimeException {
    final int status;
    final JsonArray errors;

    ApiError(int status, String field, String message) {
      this(status, arrayOf(error(field, message)));
    }

    ApiError(int status, JsonArray errors) {
      super(errors.toString(), null, false, false);
      this.status = status;
      this.errors = errors;
    }
  }

  // ---------------------------------------------------------------- small helpers

  private synchronized long now() {
    long t = clock.millis();
    lastTime = Math.max(t, lastTime + 1);  // strictly increasing, so orderings by time are stable
    return lastTime;
  }

  private synchronized String nextId(String prefix) {
    return prefix + "-" + (++sequence);
  }

  private String token(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  private static boolean order(String order) {
    if (order == null || order.equalsIgnoreCase("DESC")) {
      return true;
    }
    if (order.equalsIgnoreCase("ASC")) {
      return false;
    }
    throw new ApiError(422, "order", "order is ASC or DESC");
  }

  private static int limit(String value, int fallback, int max) {
    if (value == null || value.isBlank()) {
      return fallback;
    }
    try {
      int limit = Integer.parseInt(value.trim());
      if (limit > 0) {
        return Math.min(limit, max);
      }
    } catch (NumberFormatException ignored) {
      // falls through to the error
    }
    throw new ApiError(422, "limit", "limit is a positive number");
  }

  /** Compares dotted versions part by part as numbers ("12.9" < "12.10"); a missing part counts as 0. */
  static int compareVersions(String a, String b) {
    String[] x = a == null ? new String[0] : a.split("\\.");
    String[] y = b == null ? new String[0] : b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int c = Long.compare(leadingNumber(x, i), leadingNumber(y, i));
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  private static long leadingNumber(String[] parts, int i) {
    if (i >= parts.length) {
      return 0;
    }
    Matcher m = Pattern.compile("^\\d+").matcher(parts[i].trim());
    return m.find() ? Long.parseLong(m.group()) : 0;
  }

  private static int indexOfId(List<JsonObject> list, String id) {
    for (int i = 0; i < list.size(); i++) {
      if (id.equals(str(list.get(i), "id"))) {
        return i;
      }
    }
    return -1;
  }

  private static JsonArray copies(List<JsonObject> list) {
    JsonArray out = new JsonArray();
    list.forEach(o -> out.add(o.deepCopy()));
    return out;
  }

  private static JsonObject obj(String key, Object value) {
    JsonObject o = new JsonObject();
    if (value instanceof JsonElement e) {
      o.add(key, e);
    } else if (value instanceof Boolean b) {
      o.addProperty(key, b);
    } else {
      o.addProperty(key, (String) value);
    }
    return o;
  }

  private static JsonObject error(String field, String message) {
    JsonObject e = new JsonObject();
    if (field != null) {
      e.addProperty("field", field);
    }
    e.addProperty("message", message);
    return e;
  }

  private static JsonArray arrayOf(JsonElement e) {
    JsonArray a = new JsonArray();
    a.add(e);
    return a;
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  private static boolean bool(JsonObject o, String key) {
    return "true".equals(str(o, key));
  }

  private static String blankToNull(String s) {
    return s == null || s.isBlank() ? null : s;
  }

  /** Sets or (for null) removes a string field; tells whether it changed. */
  private static boolean set(JsonObject o, String key, String value) {
    if (Objects.equals(str(o, key), value)) {
      return false;
    }
    if (value == null) {
      o.remove(key);
    } else {
      o.addProperty(key, value);
    }
    return true;
  }

  private static boolean setBoolean(JsonObject o, String key, String value) {
    if (value == null) {
      return false;
    }
    boolean b = Boolean.parseBoolean(value.trim());
    if (bool(o, key) == b) {
      return false;
    }
    o.addProperty(key, b);
    return true;
  }

  private static boolean setIfGiven(JsonObject o, String key, String value) {
    return value != null && set(o, key, value);
  }
}
