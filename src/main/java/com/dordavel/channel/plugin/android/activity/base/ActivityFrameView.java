/*
 * Inflates its layout into itself, then gives screens a single content slot, the navigation bar
 * and a progress overlay. setFloatingNavigation moves the content between sitting below the bar
 * and sitting under it. The overlay is shown and hidden independently of the content.
 */
package com.dordavel.channel.plugin.android.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation;
import com.dordavel.channel.plugin.android.databinding.ChPluginViewActivityFrameBinding;

/**
 * The frame of every plug-in screen: the screen's content, the top navigation (hidden until a screen sets it
 * up; a floating one lies over the content) and a progress overlay.
 */
public class ActivityFrameView extends RelativeLayout {

  private final ChPluginViewActivityFrameBinding binding;

  public ActivityFrameView(Context context) {
    super(context);
    // Passing this as the parent attaches the inflated layout straight into this RelativeLayout.
    binding = ChPluginViewActivityFrameBinding.inflate(LayoutInflater.from(context), this);
  }

  public void setContentView(View view) {
    // Removing the old views first keeps at most one content view; a second call replaces the
    // first.
    binding.chLayoutActivityFrameContent.removeAllViews();
    binding.chLayoutActivityFrameContent.addView(
        view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public GlobalNavigation getNavigation() {
    return binding.chNavigationActivityFrame;
  }

  public void setFloatingNavigation(boolean floating) {
    LayoutParams params = (LayoutParams) binding.chLayoutActivityFrameContent.getLayoutParams();
    if (floating) {
      // Without the BELOW rule the content starts at the top of the frame, so the navigation bar
      // is drawn over it.
      params.removeRule(BELOW);
    } else {
      params.addRule(BELOW, binding.chNavigationActivityFrame.getId());
    }
    // Setting the params again makes the changed rule take effect in the next layout.
    binding.chLayoutActivityFrameContent.setLayoutParams(params);
  }

  public void showProgress(@Nullable String message) {
    binding.chTextActivityFrameProgress.setText(message);
    // A null message hides only the text line, so the overlay still appears without a caption.
    binding.chTextActivityFrameProgress.setVisibility(message == null ? GONE : VISIBLE);
    binding.chLayoutActivityFrameProgress.setVisibility(VISIBLE);
  }

  public void hideProgress() {
    binding.chLayoutActivityFrameProgress.setVisibility(GONE);
  }
}
