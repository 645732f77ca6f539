/*
 * Holds one Gson set up with the plug-in's adapter factories, a LocalDate serializer and a number
 * policy, and RequestUtils serializes request bodies with it. The Gson is built on the first call
 * and shared after that. The file also splits an international phone number into its parts with
 * libphonenumber, and formats a number for display with Android's formatter.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.channel.com.google.gson.Gson;
import io.channel.com.google.gson.GsonBuilder;
import io.channel.com.google.gson.JsonPrimitive;
import io.channel.com.google.gson.JsonSerializer;
import io.channel.com.google.gson.ToNumberPolicy;
import io.channel.plugin.android.deserializer.AppCommandRuntimeTypeAdapterFactory;
import io.channel.plugin.android.deserializer.EnumTypeAdapterFactory;
import io.channel.plugin.android.deserializer.FormPolymorphicDeserializer;

import kotlin.Triple;

import java.time.LocalDate;

public class ParseUtils {

  /**
   * Built lazily by getCustomGson and reused; that synchronized method is the only place that
   * reads or writes it.
   */
  private static Gson gson;

  /**
   * Synchronized so two threads making the first call at the same moment cannot each build a Gson;
   * every caller gets the same instance.
   */
  public static synchronized Gson getCustomGson() {
    if (gson == null) {
      // Everything is registered before create(), and the built Gson cannot be changed afterwards,
      // so a new adapter has to be added to this chain.
      gson = new GsonBuilder()
          .registerTypeAdapterFactory(new EnumTypeAdapterFactory())
          .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createActionAdapterFactory())
          .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createTriggerAdapterFactory())
          .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createWamEventAdapterFactory())
          .registerTypeAdapterFactory(FormPolymorphicDeserializer.create())
          // a date picked in a form is sent as yyyy-MM-dd
          .registerTypeAdapter(LocalDate.class, (JsonSerializer<LocalDate>) (date, type, context) -> new JsonPrimitive(date.toString()))
          // untyped numbers (form values, maps): whole ones as Long, so a date-time stays a Long and 3 stays 3
          .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
          .create();
    }
    return gson;
  }

  /**
   * An international mobile number ("+82 10-1234-5678") as its country, calling code and national number.
   */
  @Nullable
  public static Triple<String, Integer, String> parseMobileNumber(@Nullable String mobileNumber) {
    if (mobileNumber == null) {
      return null;
    }
    try {
      PhoneNumberUtil util = PhoneNumberUtil.getInstance();
      // A null default region means the text must begin with + and a calling code; "010-1234-5678"
      // without one throws NumberParseException and yields null.
      Phonenumber.PhoneNumber number = util.parse(mobileNumber, null);
      // For "+82 10-1234-5678" this gives ("KR", 82, "1012345678"): the region, the calling code,
      // and the national digits without separators.
      return new Triple<>(util.getRegionCodeForNumber(number), number.getCountryCode(),
          util.getNationalSignificantNumber(number));
    } catch (NumberParseException e) {
      // Unparseable text gives null, the same result as a null input, so callers cannot tell the
      // two apart.
      return null;
    }
  }

  public static String formatPhoneNumber(Context context, String phoneNumber) {
    // Formats by the default country's conventions; when formatNumber cannot format the input it
    // returns null, and the raw input is returned unchanged.
    String formatted = PhoneNumberUtils.formatNumber(phoneNumber, CountryUtils.getDefaultCountryCode());
    return formatted != null ? formatted : phoneNumber;
  }
}
