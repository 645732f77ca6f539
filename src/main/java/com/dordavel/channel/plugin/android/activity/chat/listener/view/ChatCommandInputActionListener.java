package com.dordavel.channel.plugin.android.activity.chat.listener.view;

/**
 * Callbacks of the command input.
 */
public interface ChatCommandInputActionListener {
}
