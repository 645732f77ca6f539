/*
 * Receives a click on a reference content item, given its published URL.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.contentview;

public interface OnAlfReferenceClickListener {
  void onAlfReferenceContentClick(String publishedUrl);
}
