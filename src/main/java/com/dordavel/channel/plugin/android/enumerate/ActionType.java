package com.dordavel.channel.plugin.android.enumerate;

/**
 * Actions broadcast on {@link com.dordavel.channel.plugin.android.global.Action}'s bus; API calls run under one
 * and are cancelled by others.
 */
public enum ActionType {
  EXIT,
  SHUTDOWN,
}
