/*
 * Models an outgoing message that exists only locally, keyed by the request id it was sent with.
 * Subclasses supply the content type, the temp-message flag and copies of themselves. The sending
 * state is final, so moving an item to another state means replacing it with the copy from
 * recreateWithSendingStateOf. Equality and the secondary key both use requestId only, so items
 * with the same request id are treated as the same entry whatever their state or timestamp.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.type.ContentType;
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.enumerate.SendingState;

public abstract class SendItem extends ConnectableMessageItem implements MessageItem {

    @NonNull
    protected final Long createdAt;

    @NonNull
    protected final String requestId;

    @Nullable
    private final String chatId;

    @Nullable
    private final String page;

    @NonNull
    protected final SendingState state;

    protected SendItem(
        @Nullable final String chatId,
        @Nullable final String page,
        final long createdAt,
        @NonNull final String requestId,
        @NonNull final SendingState state
    ) {
        this(chatId, page, createdAt, requestId, state, 0);
    }

    /**
     * The increment is added to the stored timestamp: createdAt 1000 with increment 2 stores 1002.
     * The five-argument constructor passes 0, so there the timestamp is kept unchanged.
     */
    protected SendItem(
        @Nullable final String chatId,
        @Nullable final String page,
        final long createdAt,
        @NonNull final String requestId,
        @NonNull final SendingState state,
        final int increment
    ) {
        this.createdAt = createdAt + increment;
        this.requestId = requestId;
        this.state = state;
        this.chatId = chatId;
        this.page = page;
    }

    @Override
    public String getSecondaryKey() {
        return requestId;
    }

    /**
     * The state field cannot change, so callers swap this item for the returned copy to show a new
     * sending state.
     */
    @NonNull
    abstract public SendItem recreateWithSendingStateOf(@NonNull final SendingState newState);

    @NonNull
    abstract public SendItem recreate();

    @NonNull
    public String getRequestId() {
        return requestId;
    }

    @Override
    @NonNull
    public Long getCreatedAt() {
        return createdAt;
    }

    @NonNull
    public SendingState getState() {
        return state;
    }

    @Nullable
    public String getChatId() {
        return chatId;
    }

    @Nullable
    public String getPage() {
        return page;
    }

    /**
     * Any other SendItem counts as the same sender. A ChatMessageItem counts only when its type is
     * USER. Anything else, including null, does not.
     */
    @Override
    public boolean isSamePerson(@Nullable final Object item) {
        if(item instanceof SendItem) return true;
        else if(item instanceof ChatMessageItem) return ((ChatMessageItem) item).getType() == MessageType.USER;
        else return false;
    }

    abstract public ContentType getContentType();

    abstract public boolean shouldShowTempMessage();

    /**
     * Only requestId is compared, so a copy with a different SendingState or timestamp still
     * equals the original.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if(obj instanceof SendItem) {
            final SendItem item = (SendItem) obj;
            return requestId.equals(item.requestId);
        } else {
            return false;
        }
    }
}
