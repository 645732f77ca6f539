/*
 * Maps lowercase names to colour resources. fromString scans the values in order and returns the
 * first whose name matches, and MessageLinkButtonView reads colorRes to tint a button's text and
 * border.
 */
package com.dordavel.channel.plugin.android.enumerate;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;

/**
 * The colour variants a message link button can take; unknown names fall back to cobalt.
 */
public enum LinkButtonColor {
  COBALT("cobalt", R.color.ch_bgtxt_cobalt_normal),
  GREEN("green", R.color.ch_bgtxt_green_normal),
  ORANGE("orange", R.color.ch_bgtxt_orange_normal),
  RED("red", R.color.ch_bgtxt_red_normal),
  PURPLE("purple", R.color.ch_bgtxt_purple_normal),
  PINK("pink", R.color.ch_bgtxt_pink_normal),
  /**
   * BLACK uses a text colour resource, unlike the bgtxt resources of the others.
   */
  BLACK("black", R.color.ch_txt_black_darkest);

  private final String value;
  @ColorRes
  private final int colorRes;

  LinkButtonColor(String value, @ColorRes int colorRes) {
    this.value = value;
    this.colorRes = colorRes;
  }

  @ColorRes
  public int getColorRes() {
    return colorRes;
  }

  /**
   * Matching is exact and case-sensitive: "green" gives GREEN, while "Green" or null give COBALT.
   */
  public static LinkButtonColor fromString(@Nullable String value) {
    for (LinkButtonColor color : values()) {
      if (color.value.equals(value)) {
        return color;
      }
    }
    return COBALT;
  }
}
