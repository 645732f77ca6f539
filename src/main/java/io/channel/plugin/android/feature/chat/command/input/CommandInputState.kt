/*
 * Holds the editing state of one slash command: the command, its per-parameter input states,
 * choices, focus and a processing flag. create builds parameter states by parsing typed text
 * through parseParams. updateParamState returns changed copies. asPlainText and createParamMap
 * turn the state back into input text or a typed argument map. The derived properties are set in
 * the constructor, so every copy recomputes them from its own values.
 */
package io.channel.plugin.android.feature.chat.command.input

import io.channel.plugin.android.model.api.Choice
import io.channel.plugin.android.model.api.Command
import io.channel.plugin.android.model.api.ParamDefinition

internal data class CommandInputState(
    val command: Command,
    val paramStates: List<CommandParamState>,
    val choices: List<Choice>,
    val focusedElement: FocusedElement?,
    val isProcessing: Boolean,
) {
    /**
     * Focus is either one parameter, identified by its id, or the placeholder; a null
     * focusedElement means nothing is focused.
     */
    interface FocusedElement {
        data class Param(val id: String) : FocusedElement
        object Placeholder : FocusedElement
    }

    val commandNameWithPrefix: String = "/${command.name}"

    /**
     * Only a Param focus resolves, by matching its id against paramStates; a Placeholder focus or
     * an id with no state gives null.
     */
    val focusedParameter: CommandParamState? = run {
        val focusedElement = focusedElement as? FocusedElement.Param ?: return@run null
        paramStates.find { it.param.id == focusedElement.id }
    }

    /**
     * With no parameter states, the result depends on whether any definition is required;
     * otherwise it reports unused definitions, e.g. 3 definitions with 1 state gives
     * ExistParameter, while 3 with 3 gives null.
     */
    val placeholderState: CommandPlaceholderType? = when {
        paramStates.isEmpty() -> {
            if (command.paramDefinitions?.any { it.required } == true)
                CommandPlaceholderType.ExistRequired else
                CommandPlaceholderType.ExecuteDirectly
        }
        (command.paramDefinitions ?: emptyList()).size > paramStates.size -> {
            CommandPlaceholderType.ExistParameter
        }
        else -> null
    }

    /**
     * Rebuilds the input line as the prefixed name followed by space-separated name:value pairs,
     * e.g. command cmd with states a="x" and b="" gives "/cmd a:x b:".
     */
    fun asPlainText(): CharSequence {
        return buildString {
            append(commandNameWithPrefix)
            if (paramStates.isNotEmpty()) {
                append(
                    paramStates.map { it.param.name to it.inputValue }
                        .joinToString(" ", " ") { (key, value) -> "$key:$value" }
                )
            }
        }
    }

    /**
     * Keys by defaultName, not the display name used in asPlainText, and trims each value before
     * converting it to its parameter type; a repeated defaultName keeps the last state.
     */
    fun createParamMap(): Map<String, ParamDefinition.TypedValue<*>> {
        return paramStates.associate {
            val type = it.param.type
            val typedValue = ParamDefinition.TypedValue.create(type, it.inputValue.trim())
            it.param.defaultName to typedValue
        }
    }

    fun updateParamState(newParamState: CommandParamState): CommandInputState {
        // Matches on the parameter object itself, so an existing state is replaced at its position
        // and an unknown parameter is appended at the end.
        val stateIndex = paramStates.map { it.param }.indexOf(newParamState.param)
        val newParamStates = paramStates.toMutableList()

        if (stateIndex >= 0) {
            newParamStates[stateIndex] = newParamState
        } else {
            newParamStates.add(newParamState)
        }

        return copy(paramStates = newParamStates.toList())
    }

    companion object {
        /**
         * Starts with no choices, no focus and not processing; with the default empty text, only
         * required parameters get empty states.
         */
        fun create(
            command: Command,
            plainText: String = ""
        ): CommandInputState {
            val paramDefinitions = command.paramDefinitions ?: emptyList()
            val paramStates = parseParams(
                plainText,
                paramDefinitions,
            )
            return CommandInputState(
                command = command,
                paramStates = paramStates,
                choices = emptyList(),
                isProcessing = false,
                focusedElement = null
            )
        }

        fun parseParams(
            plainText: String,
            paramDefinitions: List<ParamDefinition>,
        ): List<CommandParamState> {
            // Matches one "key:value" run: a key without spaces or colons, then a value that stops
            // before the next whitespace-led "key:", so "a:x y b:z" yields "a:x y" and "b:z", and
            // "a:http://x.com" keeps its key.
            val pattern = "([^ :]+:.*?(?=\\s+[^ :]+:|$))"
            val matchResults = pattern.toRegex().findAll(plainText).toList()

            // Flattens the matches into tokens: key parts with leading spaces removed, each ":" as
            // its own token, the last part as the value, and " " between matches, e.g. "a:1 b:2"
            // becomes a, :, 1, space, b, :, 2.
            val tokens = matchResults.foldIndexed(mutableListOf<String>()) { index, acc, matchResult ->
                val splitters = mutableListOf<String>()
                matchResult.value.split(":").forEachIndexed { partIndex, part ->
                    if (partIndex != matchResult.value.split(":").lastIndex) {
                        splitters.add(part.trimStart())
                        splitters.add(":")
                    } else {
                        splitters.add(part)
                    }
                }
                if (index != matchResults.lastIndex) {
                    splitters.add(" ")
                }
                acc.addAll(splitters)

                acc
            }.toMutableList()

            // No key:value run was found, so only required definitions get empty states and
            // optional ones are left out.
            if (tokens.isEmpty()) {
                return paramDefinitions.mapNotNull {
                    if (!it.required) {
                        return@mapNotNull null
                    }
                    CommandParamState(
                        param = it,
                        inputValue = "",
                        textSelection = IntRange.EMPTY,
                        isError = false,
                        showError = false,
                    )
                }
            }

            val result = mutableListOf<CommandParamState>()
            var isKeyStatus = true

            // Definitions are removed once claimed, so each name starts at most one parameter and
            // a later occurrence of that name is not read as a key again.
            val paramDefs = paramDefinitions.toMutableList()
            var processing: CommandParamState? = null
            var index = 0

            while (index <= tokens.lastIndex) {
                val current = tokens[index]
                val paramDefinitionIndex = paramDefs.indexOfFirst { it.name == current }

                when {
                    // In key mode, tokens that do not name a remaining definition are skipped one
                    // by one, which drops an unknown key and its separator.
                    isKeyStatus -> {
                        if (paramDefinitionIndex == -1) {
                            index++
                            continue
                        }
                        processing = CommandParamState(
                            param = paramDefs[paramDefinitionIndex],
                            inputValue = "",
                            textSelection = IntRange.EMPTY,
                            isError = false,
                            showError = false,
                        )
                        paramDefs.removeAt(paramDefinitionIndex)
                        isKeyStatus = false
                        index++
                    }
                    current == ":" && processing?.inputValue == "" -> {
                        index++
                    }
                    // A remaining definition name ends the current value, which is trimmed with
                    // the cursor set at its end; index is not advanced, so the same token is read
                    // again as a key.
                    paramDefinitionIndex != -1 -> {
                        processing?.let {
                            val inputValue = it.inputValue.trim()
                            val paramState = CommandParamState(
                                param = it.param,
                                inputValue = inputValue,
                                textSelection = IntRange(inputValue.length, inputValue.length),
                                isError = false,
                                showError = false,
                            )
                            result.add(paramState)
                            processing = null
                        }
                        isKeyStatus = true
                    }
                    else -> {
                        // Any other token, spaces included, is appended to the open value.
                        processing?.let {
                            val inputValue = it.inputValue + current
                            processing = CommandParamState(
                                param = it.param,
                                inputValue = inputValue,
                                textSelection = IntRange(inputValue.length, inputValue.length),
                                isError = false,
                                showError = false,
                            )
                        }
                        index++
                    }
                }
            }

            processing?.let {
                result.add(it)
            }

            // Required definitions never named in the text are added with empty values after the
            // parsed ones; unnamed optional ones are omitted.
            paramDefs.forEach {
                if (it.required.not()) {
                    return@forEach
                }
                result.add(
                    CommandParamState(
                        param = it,
                        inputValue = "",
                        textSelection = IntRange.EMPTY,
                        isError = false,
                        showError = false,
                    )
                )
            }

            return result
        }
    }
}
