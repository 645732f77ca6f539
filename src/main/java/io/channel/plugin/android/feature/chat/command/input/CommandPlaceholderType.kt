package io.channel.plugin.android.feature.chat.command.input

/**
 * The hint after a command: a required parameter is missing, it can run as it is, or more parameters may follow.
 */
internal enum class CommandPlaceholderType {
    /**
     * Only the names of the three cases above are here; what each one shows is decided by code
     * that reads them.
     */
    ExistRequired,
    ExecuteDirectly,
    ExistParameter,
}
