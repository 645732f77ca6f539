package com.dordavel.channel.plugin.android.activity.chat.model;

/**
 * Whether a bubble joins the one above and the one below it.
 */
public class MessageRenderOptions {

  private final boolean connectBubbleToTop;
  private final boolean connectBubbleToBottom;

  /**
   * Both flags are fixed once made; neighbours that change need a new instance.
   */
  public MessageRenderOptions(boolean connectBubbleToTop, boolean connectBubbleToBottom) {
    this.connectBubbleToTop = connectBubbleToTop;
    this.connectBubbleToBottom = connectBubbleToBottom;
  }

  public boolean connectBubbleToTop() {
    return connectBubbleToTop;
  }

  public boolean connectBubbleToBottom() {
    return connectBubbleToBottom;
  }
}
