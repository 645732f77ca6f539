package com.dordavel.channel.plugin.android.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryUtils {

  /**
   * The device's country (ISO 3166 alpha-2), or US when the locale names none.
   */
  public static String getDefaultCountryCode() {
    String country = Locale.getDefault().getCountry();
    // Some locales carry no country or a three-digit region; both fall back to US.
    return country == null || country.length() != 2 ? "US" : country.toUpperCase(Locale.US);
  }

  public static int getDefaultCallingCode() {
    return PhoneNumberUtil.getInstance().getCountryCodeForRegion(getDefaultCountryCode());
  }
}
