package com.dordavel.channel.plugin.android.util;

import io.channel.com.google.gson.Gson;
import io.channel.com.google.gson.GsonBuilder;
import io.channel.plugin.android.deserializer.AppCommandRuntimeTypeAdapterFactory;
import io.channel.plugin.android.deserializer.EnumTypeAdapterFactory;
import io.channel.plugin.android.deserializer.FormPolymorphicDeserializer;

public class ParseUtils {

  private static Gson gson;

  public static synchronized Gson getCustomGson() {
    if (gson == null) {
      gson = new GsonBuilder()
          .registerTypeAdapterFactory(new EnumTypeAdapterFactory())
          .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createActionAdapterFactory())
          .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createTriggerAdapterFactory())
          .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createWamEventAdapterFactory())
          .registerTypeAdapterFactory(FormPolymorphicDeserializer.create())
          .create();
    }
    return gson;
  }
}
