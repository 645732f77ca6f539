/*
 * Text bubble for messages from the other side of the chat, adding a translation control and a
 * list of reference rows built from an Alf payload. setAlfReference rebuilds one row per reference
 * and picks the width, label and title fallbacks from the payload. It then collapses the list so
 * only the first two rows show. A toggle button, shown only when there are more than two
 * references, flips isAlfReferenceExpanded, and updateAlfReferenceExpanded applies the flag to the
 * rows and the button. Reference taps and translation undo are passed to listeners that the owner
 * sets.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.listener.contentview.OnAlfReferenceClickListener;
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions;
import com.dordavel.channel.plugin.android.component.bezier.BezierButton;
import com.dordavel.channel.plugin.android.databinding.ChLayoutAlfReferenceBinding;
import com.dordavel.channel.plugin.android.enumerate.TranslationState;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

import io.channel.plugin.android.feature.chat.view.TranslationView;
import io.channel.plugin.android.model.api.Alf;
import io.channel.plugin.android.model.api.AlfReference;
import io.channel.plugin.android.model.color.ColorSpec;
import io.channel.plugin.android.model.enumerate.AlfType;
import io.channel.plugin.android.model.text.TextSpec;
import io.channel.plugin.android.view.base.ChLinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class HostMessageTextView
    extends AbsMessageTextView
{
    private TranslationView translationView;
    private ChLinearLayout layoutAlfReferenceLabelContainer;
    private ChLinearLayout layoutAlfReferenceContentContainer;
    private ChTextView textAlfReferenceLabel;
    private BezierButton buttonToggleExpandAlfReference;
    @Nullable
    private OnAlfReferenceClickListener alfReferenceClickListener;
    private boolean isAlfReferenceExpanded = false;

    public HostMessageTextView(final Context context) {
        super(context);
    }

    public HostMessageTextView(
        final Context context,
        @Nullable final AttributeSet attrs
    ) {
        super(context, attrs);
    }

    public HostMessageTextView(
        final Context context,
        @Nullable final AttributeSet attrs,
        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_holder_item_text_host;
    }

    /**
     * Runs from the superclass constructor, before this class's field initializers. The view
     * fields set here have no initializers, so they keep these values. isAlfReferenceExpanded is
     * reset to false afterwards, which matches its start state.
     */
    @Override
    @Initializer protected void onInit(final View root) {
        this.translationView = root.findViewById(R.id.ch_viewMessageHolderHostTranslation);
        this.layoutAlfReferenceLabelContainer = root.findViewById(R.id.ch_layoutAlfReferenceLabelContainer);
        this.layoutAlfReferenceContentContainer = root.findViewById(R.id.ch_layoutAlfReferenceContentContainer);
        this.textAlfReferenceLabel = root.findViewById(R.id.ch_textAlfReferenceLabel);
        this.buttonToggleExpandAlfReference = root.findViewById(R.id.ch_buttonToggleExpandAlfReference);
        // Flips the expanded flag; binding new references collapses them again.
        this.buttonToggleExpandAlfReference.setOnClickListener((v) -> {
            this.isAlfReferenceExpanded = !this.isAlfReferenceExpanded;
            updateAlfReferenceExpanded();
        });
    }

    /**
     * Passed straight to the translation view; this class keeps no reference to it.
     */
    public void setOnUndoClickListener(final Function0<Unit> onUndoClickListener) {
        this.translationView.setOnUndoClickListener(onUndoClickListener);
    }

    public void setOnAlfReferenceClickListener(@Nullable final OnAlfReferenceClickListener alfReferenceActionListener) {
        this.alfReferenceClickListener = alfReferenceActionListener;
    }

    public void setTranslationState(final TranslationState state){
        this.translationView.setState(state);
    }

    public void setAlfReference(final Alf alf) {
        // A null payload or null reference list hides the label, rows and toggle and restores
        // wrap-content width. Rows from an earlier bind are not removed, only hidden with their
        // container.
        if(alf == null || alf.getReferences() == null) {
            this.layoutAlfReferenceLabelContainer.setVisibility(GONE);
            this.layoutAlfReferenceContentContainer.setVisibility(GONE);
            this.buttonToggleExpandAlfReference.setVisibility(GONE);
            this.setLayoutWidthAlfReferenceContainer(ConstraintLayout.LayoutParams.WRAP_CONTENT);
            return;
        }

        // Clears rows from a previous bind and returns to collapsed, so a reused view never keeps
        // an earlier expansion.
        this.layoutAlfReferenceContentContainer.removeAllViews();
        this.isAlfReferenceExpanded = false;
        this.layoutAlfReferenceContentContainer.setVisibility(VISIBLE);
        this.layoutAlfReferenceLabelContainer.setVisibility(VISIBLE);

        // Faq payloads wrap their content; any other type, including a null type, stretches the
        // rows to full width.
        int layoutWidth = AlfType.Faq.equals(alf.getType())
                ? ConstraintLayout.LayoutParams.WRAP_CONTENT
                : ConstraintLayout.LayoutParams.MATCH_PARENT;
        this.setLayoutWidthAlfReferenceContainer(layoutWidth);

        LayoutInflater inflater = LayoutInflater.from(this.layoutAlfReferenceContentContainer.getContext());
        for (final AlfReference reference : alf.getReferences()) {
            // The row is attached at once, so the container's child order matches reference order
            // and updateAlfReferenceExpanded can hide rows by position.
            final ChLayoutAlfReferenceBinding contentView = ChLayoutAlfReferenceBinding.inflate(inflater, this.layoutAlfReferenceContentContainer, true);

            // The title falls back to the published URL. If both are null or empty, a translated
            // placeholder is shown in a different text color.
            String title = reference.getTitle();
            if (title == null || title.isEmpty()) {
                title = reference.getPublishedUrl();
            }
            if (title == null || title.isEmpty()) {
                contentView.chTextAlfReferenceTitle.setText(ResUtils.getString("ch.chatroom.message.unknown_reference"));
                contentView.chTextAlfReferenceTitle.setTextColor(new ColorSpec.Semantic(R.color.ch_txt_black_dark));
            } else {
                contentView.chTextAlfReferenceTitle.setText(title);
                contentView.chTextAlfReferenceTitle.setTextColor(new ColorSpec.Semantic(R.color.ch_txt_black_darker));
            }

            // Any non-null URL makes the row clickable, including an empty one. Rows without a URL
            // lose click handling and their background.
            boolean isClickable = reference.getPublishedUrl() != null;
            contentView.chIconAlfReferenceClickable.setVisibility(isClickable ? View.VISIBLE : View.GONE);
            if (isClickable) {
                // The listener is read at tap time, so one set after binding still receives taps.
                contentView.getRoot().setOnClickListener(v -> {
                    if (alfReferenceClickListener != null) {
                        alfReferenceClickListener.onAlfReferenceContentClick(reference.getPublishedUrl());
                    }
                });
            } else {
                contentView.getRoot().setClickable(false);
                contentView.getRoot().setBackground(null);
            }

            if (reference.getIndex() != null) {
                contentView.chTextAlfReferenceIndexContainer.setVisibility(View.VISIBLE);
                contentView.chTextAlfReferenceIndex.setText(reference.getIndex().toString());
            } else {
                contentView.chTextAlfReferenceIndexContainer.setVisibility(View.GONE);
            }
        }

        String label;
        if (AlfType.Faq.equals(alf.getType())) {
            label = ResUtils.getString("ch.chatroom.message.matched_faq");
        } else {
            label = ResUtils.getString("ch.chatroom.message.reference");
        }
        this.textAlfReferenceLabel.setText(label);

        // For example, three references show two rows plus the toggle. With two or fewer, the
        // toggle stays hidden and every row stays visible, because hiding starts at position 2.
        if (this.buttonToggleExpandAlfReference != null) {
            this.buttonToggleExpandAlfReference.setVisibility(
                    alf.getReferences().size() > 2 ? VISIBLE : GONE);
        }

        this.updateAlfReferenceExpanded();
    }

    /**
     * Rows at position 2 and beyond follow the flag, so a collapsed list shows at most two rows.
     * The toggle's chevron and translated label switch between the less and more forms.
     */
    private void updateAlfReferenceExpanded() {
        for (int i = 2; i < this.layoutAlfReferenceContentContainer.getChildCount(); i++) {
            this.layoutAlfReferenceContentContainer.getChildAt(i)
                    .setVisibility(this.isAlfReferenceExpanded ? View.VISIBLE : View.GONE);
        }
        if (this.buttonToggleExpandAlfReference != null) {
            if (this.isAlfReferenceExpanded) {
                this.buttonToggleExpandAlfReference.setRightIcon(R.drawable.ch_icon_chevron_up);
                this.buttonToggleExpandAlfReference.setTextSpec(new TextSpec.Translate("ch.common.toggle.less"));
            } else {
                this.buttonToggleExpandAlfReference.setRightIcon(R.drawable.ch_icon_chevron_down);
                this.buttonToggleExpandAlfReference.setTextSpec(new TextSpec.Translate("ch.common.toggle.more"));
            }
        }
    }

    /**
     * Only the content container's width changes. Its layout params must be ConstraintLayout
     * params for the cast to succeed.
     */
    private void setLayoutWidthAlfReferenceContainer(int layoutWidth) {
        if (this.layoutAlfReferenceContentContainer == null) return;

        ConstraintLayout.LayoutParams contentContainerLayoutParam =
                (ConstraintLayout.LayoutParams) this.layoutAlfReferenceContentContainer.getLayoutParams();
        contentContainerLayoutParam.width = layoutWidth;
        this.layoutAlfReferenceContentContainer.setLayoutParams(contentContainerLayoutParam);
    }

    /**
     * The first radius argument switches to the connector radius when the bubble joins the one
     * above, and the fourth when it joins the one below. The second and third always use
     * cornerRadius.
     */
    @Override
    public void setBubbleStyle(final MessageRenderOptions options)
    {
        // Set radius style
        this.bubbleView.setRoundCornerRadius(
            options.connectBubbleToTop() ? this.connectorCornerRadius : this.cornerRadius,
            this.cornerRadius, this.cornerRadius,
            options.connectBubbleToBottom() ? this.connectorCornerRadius : this.cornerRadius
        );
    }
}
