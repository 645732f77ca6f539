/*
 * A pending text row in the chat list. The public constructor stamps the current time and the
 * WAITING state. The private one keeps a given requestId, so recreateWithSendingStateOf can swap
 * the state while the item keeps its identity. recreate instead builds a fresh item with a new
 * time and a new id.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.type.ContentType;
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.enumerate.SendingState;
import com.dordavel.channel.plugin.android.util.Utils;

/**
 * A text the user sends, shown until the server's message with the same requestId replaces it.
 */
public class SendTextItem extends SendItem {

  @NonNull
  private final String text;

  public SendTextItem(@Nullable String chatId, @Nullable String page, @NonNull String text) {
    this(chatId, page, text, System.currentTimeMillis(), null, SendingState.WAITING);
  }

  private SendTextItem(@Nullable String chatId, @Nullable String page, @NonNull String text, long createdAt,
      @Nullable String requestId, @NonNull SendingState state) {
    // A null requestId marks a new item, which gets an id generated from createdAt; items
    // recreated with a new state pass theirs on.
    super(chatId, page, createdAt, requestId != null ? requestId : Utils.generateRequestId(createdAt), state);
    this.text = text;
  }

  @NonNull
  public String getText() {
    return text;
  }

  @Override
  public long getPrimaryKey() {
    // Sending items take the largest key, Long.MAX_VALUE, and failed ones take one less, so the
    // two groups sort apart and both sort above any millisecond createdAt key of a server message.
    return state != SendingState.FAIL ? Long.MAX_VALUE : Long.MAX_VALUE - 1;
  }

  @NonNull
  @Override
  public MessageType getType() {
    // FAIL gives FAILED_TEXT; WAITING and every other state show as SENDING_TEXT.
    return state == SendingState.FAIL ? MessageType.FAILED_TEXT : MessageType.SENDING_TEXT;
  }

  @NonNull
  @Override
  public SendItem recreateWithSendingStateOf(@NonNull SendingState newState) {
    // Keeps createdAt and requestId, so only the state changes and the row keeps its identity.
    return new SendTextItem(getChatId(), getPage(), text, createdAt, requestId, newState);
  }

  @NonNull
  @Override
  public SendItem recreate() {
    // Goes through the public constructor: new time, new requestId and the WAITING state.
    return new SendTextItem(getChatId(), getPage(), text);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.TEXT;
  }

  @Override
  public boolean shouldShowTempMessage() {
    return true;
  }
}
