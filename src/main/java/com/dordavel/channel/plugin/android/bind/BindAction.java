package com.dordavel.channel.plugin.android.bind;

/**
 * The keys under which a {@link BinderController} keeps one binder each; binding again under a key replaces
 * (and unbinds) the binder held there.
 */
public enum BindAction {
  /**
   * Binders bound without a key live until unbindAll; keyed ones can also be stopped by their key.
   */
  BIND_ACTIVITY_LIFECYCLE,
  BIND_APPEARANCE,
  BIND_BOT,
  BIND_CHANNEL,
  BIND_COLOR,
  BIND_DIALOG,
  BIND_SETTINGS_PROFILE,
  BIND_SOCKET,
  BIND_SOCKET_STATE,
  BIND_USER,
  BIND_USER_SETTINGS,
  FETCH_AUTO_COMPLETE,
  FETCH_COUNTRIES,
  FETCH_FOLLOW_UP_SCHEMAS,
  FETCH_LOUNGE,
  FETCH_USER_CHATS,
  READ_CHATS,
  SAVE_CONTACTS,
  SHOW_DIALOG,
}
