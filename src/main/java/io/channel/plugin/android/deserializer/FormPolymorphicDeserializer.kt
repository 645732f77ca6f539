/*
 * Supplies a Gson factory that reads a Form's "type" field and builds a CustomForm for "custom" or
 * a FollowUpForm for "followUp".
 */
package io.channel.plugin.android.deserializer

import io.channel.libs.gson.RuntimeTypeAdapterFactory
import io.channel.plugin.android.model.api.CustomForm
import io.channel.plugin.android.model.api.FollowUpForm
import io.channel.plugin.android.model.entity.Form

internal object FormPolymorphicDeserializer {
  /**
   * A new factory is created on every call.
   */
  @JvmStatic
  fun create() =
    RuntimeTypeAdapterFactory.of(
      Form::class.java,
      "type",
      true,
    )
      .registerSubtype(
        CustomForm::class.java,
        "custom",
      )
      .registerSubtype(
        FollowUpForm::class.java,
        "followUp",
      )
}
