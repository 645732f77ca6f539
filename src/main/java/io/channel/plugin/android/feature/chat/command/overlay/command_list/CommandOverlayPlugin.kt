/*
 * Builds the command overlay for chat input that starts with a slash, from app commands kept in
 * command-name order. The first word after the slash is matched against command names. Commands
 * not matched by name are then matched through their parameter names. Name matches are listed
 * before parameter matches.
 */
package io.channel.plugin.android.feature.chat.command.overlay.command_list

import io.channel.plugin.android.extension.keywordFilterWithFieldSorting
import io.channel.plugin.android.feature.chat.overlay.CommandOverlayState
import io.channel.plugin.android.feature.chat.overlay.OverlayState

internal class CommandOverlayPlugin {

    var appCommands: List<AppCommand> = emptyList()
        set(value) { field = value.sortedBy { it.command.name } }

    fun getOverlayState(text: CharSequence): OverlayState? {
        if (appCommands.isEmpty()) return null
        val commandSearchKeyword = text
            .takeIf { it.startsWith('/') }
            ?: return null

        // "/deploy now" gives "deploy", while "/" or "/ x" gives an empty term.
        val commandTerm = commandSearchKeyword.removePrefix("/").split(" ")[0]
        // An empty term lists all commands: built-in apps first, then by app title, then by
        // command name.
        if (commandTerm.isEmpty()) {
            val appCommandList = appCommands
                .sortedWith(
                    compareBy(
                        { !it.app.isBuiltIn },
                        { it.app.title },
                        { it.command.name }
                    )
                )
                .map { it.command }

            return CommandOverlayState(appCommandList)
        }
        val filteredAppCommands = appCommands.keywordFilterWithFieldSorting(commandTerm) {
            it.command.name.orEmpty()
        }

        // Commands already matched by name are left out, so no command appears twice.
        val paramSearchCandidateAppCommands = appCommands
            .minus(filteredAppCommands.toSet())

        val paramSearchCandidates = paramSearchCandidateAppCommands
            .flatMap { it.command.paramDefinitions.orEmpty() }

        val filteredParamIds = paramSearchCandidates
            .keywordFilterWithFieldSorting(commandTerm) { it.name.orEmpty() }
            .map { it.id }

        val appCommandsMatchedByParam = paramSearchCandidateAppCommands
            .filter {
                // A command is kept when any of its parameters has a matched id.
                it.command.paramDefinitions?.firstOrNull { pd -> filteredParamIds.contains(pd.id) } != null
            }
            .sortedWith(
                // 검색 결과에서 연관된 ParamDefinition 의 순서가 빠를수록 검색에 대한 매치율이 높은 것으로 판단.
                compareBy { appCommand ->
                    appCommand.command.paramDefinitions
                        ?.filter { filteredParamIds.contains(it.id) }
                        ?.minOf { filteredParamIds.indexOf(it.id) }
                }
            )

        val appCommandList = (filteredAppCommands + appCommandsMatchedByParam)
            .map { it.command }

        // No match gives null, as an empty command list or text without a leading slash does.
        if (appCommandList.isEmpty()) return null
        return CommandOverlayState(appCommandList)
    }
}
