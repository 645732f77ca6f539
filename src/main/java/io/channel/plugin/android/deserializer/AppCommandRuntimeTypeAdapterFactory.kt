/*
 * Builds Gson type adapter factories that pick a concrete subclass of Action, Trigger or WamEvent
 * from the string in each JSON object's "type" field. A new factory is created on every call. It
 * must be registered on a GsonBuilder before parsing, as ButtonListDeserializer does for Action.
 */
package io.channel.plugin.android.deserializer

import io.channel.libs.gson.RuntimeTypeAdapterFactory
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.event.Trigger
import io.channel.plugin.android.model.web_view.WamEvent

internal object AppCommandRuntimeTypeAdapterFactory {

  /**
   * The labels "command", "wam" and "web" map to the three Action subclasses, and no other label
   * is registered here.
   */
  @JvmStatic
  fun createActionAdapterFactory() =
    RuntimeTypeAdapterFactory.of(
      Action::class.java,
      "type",
      true,
    )
      .registerSubtype(
        Action.Command::class.java,
        "command",
      )
      .registerSubtype(
        Action.Wam::class.java,
        "wam",
      )
      .registerSubtype(
        Action.Web::class.java,
        "web",
      )

  /**
   * For Trigger, the "command" label selects Trigger.Message, while "wam" and "manual" match their
   * subclass names.
   */
  @JvmStatic
  fun createTriggerAdapterFactory() =
    RuntimeTypeAdapterFactory.of(
      Trigger::class.java,
      "type",
      true,
    )
      .registerSubtype(
        Trigger.Message::class.java,
        "command",
      )
      .registerSubtype(
        Trigger.Wam::class.java,
        "wam",
      )
      .registerSubtype(
        Trigger.Manual::class.java,
        "manual",
      )

  /**
   * The label for AuthTokenUpdated is the camel-case "onAuthTokenUpdated", so the JSON must carry
   * that exact string.
   */
  @JvmStatic
  fun createWamEventAdapterFactory() =
    RuntimeTypeAdapterFactory.of(
      WamEvent::class.java,
      "type",
      true
    )
      .registerSubtype(
        WamEvent.Command::class.java,
        "command"
      )
      .registerSubtype(
        WamEvent.Close::class.java,
        "close"
      )
      .registerSubtype(
        WamEvent.AuthTokenUpdated::class.java,
        "onAuthTokenUpdated"
      )
}
