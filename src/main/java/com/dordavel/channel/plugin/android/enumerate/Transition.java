package com.dordavel.channel.plugin.android.enumerate;

/**
 * How a screen comes in and leaves.
 */
public enum Transition {
  /**
   * NONE means the screen appears and leaves without animation.
   */
  NONE,
  SLIDE_FROM_RIGHT,
  SLIDE_FROM_BOTTOM,
}
