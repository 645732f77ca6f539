package io.channel.plugin.android.feature.chat.command.input

/**
 * What is wrong with a parameter's value: a required one is empty, or the text is not of the parameter's type.
 */
internal sealed interface CommandParamStateType {

    sealed interface Error : CommandParamStateType {
        /**
         * Objects with no data; every such error is the same instance.
         */
        object Required : Error

        object InvalidType : Error
    }
}
