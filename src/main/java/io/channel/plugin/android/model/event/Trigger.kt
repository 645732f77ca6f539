/*
 * Describes what started a command call as a closed set of triggers, each pairing a type string
 * with a matching attribute. Message triggers carry a message id and report "command". Manual and
 * Wam are singletons whose attributes are also fixed singletons.
 */
package io.channel.plugin.android.model.event

sealed interface Trigger {
    data class Message(
        override val attributes: Trigger.Attribute.Message
    ) : Trigger {

        override val type: String = "command"

        companion object {

            /**
             * Builds a message trigger from the id alone.
             */
            fun of(messageId: String) = Message(
                attributes = Trigger.Attribute.Message(
                    messageId = messageId
                )
            )
        }
    }

    object Manual : Trigger {

        override val type: String = "manual"
        override val attributes: Trigger.Attribute = Trigger.Attribute.Manual
    }

    object Wam : Trigger {

        override val type: String = "wam"
        override val attributes: Trigger.Attribute = Trigger.Attribute.Wam
    }

    val type: String
    val attributes: Attribute

    sealed interface Attribute {

        data class Message(
            val messageId: String
        ) : Trigger.Attribute

        object Manual : Trigger.Attribute
        object Wam : Trigger.Attribute
    }
}
