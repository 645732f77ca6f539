/*
 * Receives the Button that GlobalNavigation reports as clicked.
 */
package com.dordavel.channel.plugin.android.activity.base.navigation;

import androidx.annotation.Nullable;

public interface OnGlobalNavigationButtonClickListener {
  void onButtonClick(@Nullable GlobalNavigation.Button button);
}
