package com.dordavel.channel.plugin.android.action;

import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.UserRepo;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.util.RequestUtils;

import io.channel.plugin.android.store.UserStore;

public class UserAction {

  /**
   * Sets one field of the user on the server and keeps the answer in UserStore.
   */
  public static void updateField(String field, Object value) {
    // The form holds just this one field; UserStore changes only when the server answers with the
    // updated user.
    Api.updateUser(RequestUtils.form().set(field, value).create()).run(new RestSubscriber<UserRepo>() {
      @Override
      public void onSuccess(UserRepo repo) {
        UserStore.get().getUser().set(repo.getUser());
      }
    });
  }

  /**
   * Tells the server the user closed the popup.
   */
  public static void closePopUp() {
    // Nothing is done with the server's answer.
    Api.closePopUp().run();
  }
}
