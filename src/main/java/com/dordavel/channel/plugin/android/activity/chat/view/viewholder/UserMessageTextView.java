/*
 * Text bubble for the user's own messages, with colors that follow the bubble color set published
 * through ColorSelector. Each attach replaces any earlier binding with a fresh one and each detach
 * unbinds it, so color updates only reach views that are attached. The callback skips deleted
 * messages, which keep the colors they already have. Corner rounding uses the second and third
 * radius arguments for joins above and below, the reverse of the host bubble.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions;
import com.dordavel.channel.plugin.android.bind.Binder;

import io.channel.plugin.android.model.color.BubbleColorSet;
import io.channel.plugin.android.selector.ColorSelector;

public class UserMessageTextView
    extends AbsMessageTextView
{
    @Nullable
    private Binder colorBinder;

    public UserMessageTextView(Context context) {
        super(context);
    }

    public UserMessageTextView(
        final Context context,
        @Nullable final AttributeSet attrs
    ) {
        super(context, attrs);
    }

    public UserMessageTextView(
        final Context context,
        @Nullable final AttributeSet attrs,
        final int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any earlier binding is released first, so repeated attaches never leave two callbacks
        // writing colors.
        if (colorBinder != null) {
            colorBinder.unbind();
            colorBinder = null;
        }
        // Link color reuses the set's text color. Deleted messages are skipped, since
        // isDeleteMessage reads the delete label's visibility.
        colorBinder = ColorSelector.bindBubbleColorSet(this.getContext(), (BubbleColorSet colorSet) -> {
            if(!isDeleteMessage()) {
                setBackColor(colorSet.getBackColor());
                setTextColor(colorSet.getTextColor());
                setTextLinkColor(colorSet.getTextColor());
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unbinding here stops color updates for views that are off screen; the next attach binds
        // again.
        if (colorBinder != null) {
            colorBinder.unbind();
            colorBinder = null;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.ch_holder_item_text_user;
    }

    @Override
    public void setBubbleStyle(final MessageRenderOptions options)
    {
        this.bubbleView.setRoundCornerRadius(
                this.cornerRadius,
                options.connectBubbleToTop() ? this.connectorCornerRadius : this.cornerRadius,
                options.connectBubbleToBottom() ? this.connectorCornerRadius : this.cornerRadius,
                this.cornerRadius
        );
    }
}
