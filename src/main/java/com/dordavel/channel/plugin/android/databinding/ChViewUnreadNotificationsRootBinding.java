/*
 * Holds typed references to the views of the unread-notifications root layout, inflated from
 * ch_view_unread_notifications_root. Callers get an instance from inflate, which inflates the
 * layout and hands the root to bind, or they call bind directly on a view that is already
 * inflated. bind looks up the three required children by ID and throws if any is absent. getRoot
 * returns the outer layout so it can be added to a hierarchy.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

import io.channel.plugin.android.feature.lounge.screens.home.view.notifications.UnreadNotificationContentView;
import io.channel.plugin.android.view.base.ChCircularProgressIndicator;
import io.channel.plugin.android.view.base.ChLinearLayout;

public final class ChViewUnreadNotificationsRootBinding implements ViewBinding {
  @NonNull
  private final ChLinearLayout rootView;

  @NonNull
  public final ChTextView chButtonUnreadNotificationsRootReadAll;

  @NonNull
  public final ChCircularProgressIndicator chProgressUnreadNotificationsReadChats;

  @NonNull
  public final UnreadNotificationContentView chViewUnreadNotificationsRootContent;

  private ChViewUnreadNotificationsRootBinding(@NonNull ChLinearLayout rootView,
      @NonNull ChTextView chButtonUnreadNotificationsRootReadAll,
      @NonNull ChCircularProgressIndicator chProgressUnreadNotificationsReadChats,
      @NonNull UnreadNotificationContentView chViewUnreadNotificationsRootContent) {
    this.rootView = rootView;
    this.chButtonUnreadNotificationsRootReadAll = chButtonUnreadNotificationsRootReadAll;
    this.chProgressUnreadNotificationsReadChats = chProgressUnreadNotificationsReadChats;
    this.chViewUnreadNotificationsRootContent = chViewUnreadNotificationsRootContent;
  }

  @Override
  @NonNull
  public ChLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChViewUnreadNotificationsRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChViewUnreadNotificationsRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false. parent is passed only so the root
    // gets layout parameters from it, and attaching is done by hand below. When attachToParent is
    // true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.ch_view_unread_notifications_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChViewUnreadNotificationsRootBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before searching. Breaking out of this labelled block therefore
    // leaves id holding the first child not found, checked in the order read-all button, progress
    // indicator, content view.
    missingId: {
      id = R.id.ch_buttonUnreadNotificationsRootReadAll;
      ChTextView chButtonUnreadNotificationsRootReadAll = ViewBindings.findChildViewById(rootView, id);
      if (chButtonUnreadNotificationsRootReadAll == null) {
        break missingId;
      }

      id = R.id.ch_progressUnreadNotificationsReadChats;
      ChCircularProgressIndicator chProgressUnreadNotificationsReadChats =
          ViewBindings.findChildViewById(rootView, id);
      if (chProgressUnreadNotificationsReadChats == null) {
        break missingId;
      }

      id = R.id.ch_viewUnreadNotificationsRootContent;
      UnreadNotificationContentView chViewUnreadNotificationsRootContent =
          ViewBindings.findChildViewById(rootView, id);
      if (chViewUnreadNotificationsRootContent == null) {
        break missingId;
      }

      // The root view must be a ChLinearLayout, otherwise this cast throws ClassCastException.
      return new ChViewUnreadNotificationsRootBinding((ChLinearLayout) rootView,
          chButtonUnreadNotificationsRootReadAll, chProgressUnreadNotificationsReadChats,
          chViewUnreadNotificationsRootContent);
    }
    // Reached only after a break, so id names the missing child and its resource name goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
