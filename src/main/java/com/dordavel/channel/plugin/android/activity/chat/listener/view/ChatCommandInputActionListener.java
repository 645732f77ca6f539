package com.dordavel.channel.plugin.android.activity.chat.listener.view;

import io.channel.plugin.android.feature.chat.command.input.CommandInputState;

/**
 * Callbacks of the command input.
 */
public interface ChatCommandInputActionListener {
  /**
   * A parameter was edited, focused, added or removed; the input shows the state once it is given back.
   */
  void onCommandInputStateChanged(CommandInputState state);

  /**
   * Done on the last element: run the command as written.
   */
  void onCommandExecute(CommandInputState state);

  /**
   * Backspace with nothing left to remove: back to text input.
   */
  void onCommandCancel();
}
