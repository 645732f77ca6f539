/*
 * Builds the bar in code as a horizontal row with a title that takes up the spare width. Each
 * button is an ImageView tagged with its Button value; the tag keeps buttons unique and decides
 * their side of the row. Clicks go to one replaceable listener. The floating mode changes only the
 * background.
 */
package com.dordavel.channel.plugin.android.activity.base.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

import io.channel.plugin.android.extension.ViewExtensionsKt;

/**
 * The top bar of a screen: a title and the buttons added to it (BACK on the left, EXIT on the right). A floating
 * bar lies over the screen's content with no background of its own.
 */
public class GlobalNavigation extends LinearLayout {

  /**
   * Each value is used as the tag of its view, which lets addButton find an existing button.
   */
  public enum Button {
    BACK(R.drawable.ch_icon_back),
    EXIT(R.drawable.ch_icon_close);

    @DrawableRes
    private final int iconResId;

    Button(@DrawableRes int iconResId) {
      this.iconResId = iconResId;
    }
  }

  private final ChTextView titleView;
  @Nullable
  private OnGlobalNavigationButtonClickListener buttonClickListener;

  public GlobalNavigation(Context context) {
    this(context, null);
  }

  public GlobalNavigation(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // Converts 48 dp to pixels; at a density of 3 this is 144 px. Buttons use the same size.
    setMinimumHeight(Math.round(48 * getResources().getDisplayMetrics().density));
    titleView = new ChTextView(context);
    titleView.setTextSize(17);
    titleView.setTextColor(ResUtils.getThemedColor(context, R.color.ch_txt_black_darkest));
    // A width of 0 with weight 1 makes the title fill whatever space the buttons leave.
    addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    ViewExtensionsKt.applyWindowSystemBarPadding(this, true, false);
    // The bar starts non-floating, with the themed white background.
    enableFloatingNavigation(false);
  }

  public void setTitleKey(@Nullable String key) {
    titleView.setTextKey(key);
  }

  /**
   * Adds the button once; adding it again does nothing.
   */
  public void addButton(Button button) {
    // findViewWithTag compares tags with equals, so each enum value can own at most one view.
    if (findViewWithTag(button) != null) {
      return;
    }
    ImageView buttonView = new ImageView(getContext());
    buttonView.setTag(button);
    buttonView.setImageResource(button.iconResId);
    buttonView.setScaleType(ImageView.ScaleType.CENTER);
    // The listener is read when the click happens, so one set after the button was added still
    // receives it; a null listener makes the click do nothing.
    buttonView.setOnClickListener(view -> {
      if (buttonClickListener != null) {
        buttonClickListener.onButtonClick(button);
      }
    });
    int size = Math.round(48 * getResources().getDisplayMetrics().density);
    // BACK goes in front of the title and EXIT at the end; adding EXIT then BACK still gives BACK,
    // title, EXIT.
    addView(buttonView, button == Button.BACK ? 0 : getChildCount(), new LayoutParams(size, size));
  }

  public void setButtonClickListener(@Nullable OnGlobalNavigationButtonClickListener listener) {
    buttonClickListener = listener;
  }

  public void enableFloatingNavigation(boolean floating) {
    if (floating) {
      // Clearing the background lets the content underneath show through the bar.
      setBackground(null);
    } else {
      setBackgroundColor(ResUtils.getThemedColor(getContext(), R.color.ch_bg_white_normal));
    }
  }
}
