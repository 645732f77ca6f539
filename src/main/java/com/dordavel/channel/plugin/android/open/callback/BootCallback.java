package com.dordavel.channel.plugin.android.open.callback;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;

/**
 * Implemented by the host to learn how a boot ended and who booted.
 */
public interface BootCallback {
  /**
   * @param user the booted user when the status is SUCCESS, else null
   */
  void onComplete(BootStatus bootStatus, @Nullable User user);
}
