/*
 * Base view for one text message bubble. Construction inflates the layout that the subclass names
 * in getLayoutId, finds the bubble, text, delete label and link-button row, then calls onInit so
 * subclasses can find their own views. Callers reset the view with initViews and then reveal parts
 * with setText or setBlocks, setDelete and setActionButtons. Link buttons are rebuilt only when
 * the button list or message id changes. The last bound pair is cached, and detaching clears the
 * cached list so the next bind after reattach rebuilds.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.listener.contentview.OnActionButtonContentActionListener;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions;
import com.dordavel.channel.plugin.android.enumerate.LinkButtonColor;
import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.layout.message.TextMessageView;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;
import com.dordavel.com.annimon.stream.Stream;

import io.channel.plugin.android.model.api.Button;
import io.channel.plugin.android.model.color.ColorSpec;
import io.channel.plugin.android.view.base.ChFrameLayout;
import io.channel.plugin.android.view.base.ChLinearLayout;
import io.channel.plugin.android.view.round_corner.ChRoundCornerLayout;

import java.util.List;
import java.util.Objects;

abstract public class AbsMessageTextView
        extends ChFrameLayout
{

    /**
     * Used for a corner that joins a neighbouring bubble; subclasses choose it per corner in
     * setBubbleStyle.
     */
    protected final float connectorCornerRadius = ResUtils
            .getDimen(getContext(), R.dimen.ch_chat_message_bubble_context_radius);

    protected final float cornerRadius =
            ResUtils.getDimen(getContext(), R.dimen.ch_chat_message_common_radius);
    private ChLinearLayout layoutLinkButtons;
    private TextMessageView textMessage;
    private ChTextView textDelete;
    protected ChRoundCornerLayout bubbleView;
    @Nullable
    private OnActionButtonContentActionListener listener;
    /**
     * Last list and message id bound by setActionButtons, compared on the next call to decide
     * whether to rebuild.
     */
    private List<Button> latestButtons = null;
    @Nullable
    private String latestMessageId = null;

    public AbsMessageTextView(final Context context)
    {
        super(context);
        this.init(context);
    }

    public AbsMessageTextView(
            final Context context,
            @Nullable final AttributeSet attrs
    )
    {
        super(context, attrs);
        this.init(context);
    }

    public AbsMessageTextView(
            final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttr
    )
    {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Runs inside the superclass constructor chain, so getLayoutId and onInit execute before any
     * subclass field initializers.
     */
    private void init(final Context context)
    {
        // Inflate this view
        final View root = LayoutInflater
                .from(context)
                .inflate(this.getLayoutId(), this, true);

        this.bubbleView = root.findViewById(R.id.ch_viewMessageHolderBubble);
        this.layoutLinkButtons = root.findViewById(R.id.ch_layoutMessageHolderLinkButtons);
        this.textMessage = root.findViewById(R.id.ch_textMessageHolder);
        this.textDelete = root.findViewById(R.id.ch_textMessageHolderDelete);

        // Initialize view
        this.onInit(root);
    }

    /**
     * The listener is read when a button is clicked, so setting it after binding still reaches the
     * buttons that already exist.
     */
    public void setLinkButtonActionListener(@Nullable final OnActionButtonContentActionListener listener) {
        this.listener = listener;
    }

    public void setText(@NonNull final CharSequence text) {
        this.textMessage.setVisibility(VISIBLE);
        this.textMessage.setText(text);
    }

    public void setBlocks(@NonNull final List<Block> blocks) {
        this.textMessage.setVisibility(VISIBLE);
        this.textMessage.setBlocks(blocks);
    }

    public void setActionButtons(@Nullable final String messageId, @Nullable final List<Button> buttons,
                                 final boolean requireButtonAnimation) {
        // A null list hides and empties the row and clears the cached list, so the next non-null
        // list always rebuilds.
        if(buttons == null) {
            latestButtons = null;
            this.layoutLinkButtons.setVisibility(GONE);
            this.layoutLinkButtons.removeAllViews();
            return;
        }

        // Rebuilds when the list differs by equals or belongs to another message, whose id the
        // click handlers capture; an equal list of the same message keeps the existing button views.
        if(!buttons.equals(latestButtons) || !Objects.equals(messageId, latestMessageId)) {
            this.layoutLinkButtons.setVisibility(VISIBLE);
            this.layoutLinkButtons.removeAllViews();
            Stream.of(buttons)
                    .forEach((button) -> {
                        final MessageLinkButtonView messageLinkButtonView = new MessageLinkButtonView(this.getContext());
                        messageLinkButtonView.setText(button.getTitle());

                        final String colorVariant = button.getColorVariant();
                        if (colorVariant != null) {
                            final LinkButtonColor buttonColor = LinkButtonColor.fromString(colorVariant);
                            final String type = button.getAction().getType();
                            // Buttons whose action type is "wam" or "command" get no border color,
                            // and only those can animate their border when requireButtonAnimation
                            // is set. Buttons without a color variant skip both steps and keep
                            // their default look.
                            final boolean showBorderColor = !(type.equals("wam") || type.equals("command"));
                            messageLinkButtonView.setMessageButtonColor(buttonColor, showBorderColor);

                            if(requireButtonAnimation && !showBorderColor) {
                                messageLinkButtonView.startLinkButtonBorderAnimation();
                            }
                        }

                        // Each handler captures the messageId and action from this bind; this is
                        // why a changed id forces a rebuild even when the list is equal.
                        messageLinkButtonView.setOnClickListener((view) -> {
                            if(listener != null) {
                                listener.onActionButtonClick(messageId, button.getAction());
                            }
                        });

                        this.layoutLinkButtons.addView(messageLinkButtonView);
                    });
        }

        // Stored even when nothing was rebuilt, so the cache always matches the latest call.
        latestButtons = buttons;
        latestMessageId = messageId;
    }

    /**
     * Only the list is cleared; no non-null list equals null, so the first setActionButtons after
     * reattach rebuilds the buttons.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        latestButtons = null;
    }

    /**
     * Hook called once during construction, after the base views are found. Fields set here must
     * have no initializers, or those would overwrite them afterwards.
     */
    protected void onInit(final View root) {}

    /**
     * Called from the constructor before subclass fields exist, so it must return a fixed resource
     * id.
     */
    abstract protected int getLayoutId();

    public void setDelete()
    {
        this.textDelete.setVisibility(VISIBLE);
    }

    /**
     * Hides the whole view and its text and delete label. The link-button row is left alone;
     * setActionButtons controls it.
     */
    public void initViews()
    {
        this.setVisibility(View.GONE);
        if (this.textMessage != null) {
            this.textMessage.setVisibility(GONE);
        }
        if (this.textDelete != null) {
            this.textDelete.setVisibility(GONE);
        }
    }

    public void setBackColor(ColorSpec backColor) {
        this.bubbleView.setBackColor(backColor);
    }

    public final void setTextColor(ColorSpec textColor) {
        this.textMessage.setTextColor(textColor);
    }

    public final void setTextLinkColor(ColorSpec textLinkColor) {
        this.textMessage.setTextLinkColor(textLinkColor);
    }

    abstract public void setBubbleStyle(final MessageRenderOptions options);

    /**
     * Delete state is read from the label's visibility, so it holds from setDelete until the next
     * initViews.
     */
    protected boolean isDeleteMessage()
    {
        return this.textDelete.getVisibility() == View.VISIBLE;
    }
}
