package com.dordavel.channel.plugin.android.open.option;

/**
 * How the host wants the channel button shown; the boot config hands it to the settings.
 */
public class ChannelButtonOption {
}
