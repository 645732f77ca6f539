/*
 * A plain stand-in for machine translation, which is a service no package gives: it does not translate.
 * The "translation" is computed from the text and the target language only: the text, with its whitespace
 * runs collapsed, behind a tag naming the target language, e.g. ("Hello  there", "ko") -> "[ko] Hello there".
 * A text already tagged for a language is re-tagged rather than tagged twice.
 */
package com.dordavel.channel.stubs;

import java.util.Locale;
import java.util.regex.Pattern;

final class StandInTranslator {

  private static final Pattern TAG = Pattern.compile("^\\[[a-z]{2,3}(-[A-Za-z]{2,4})?] ");

  private StandInTranslator() {
  }

  static String translate(String text, String language) {
    String body = text == null ? "" : text.trim().replaceAll("\\s+", " ");
    body = TAG.matcher(body).replaceFirst("");
    return "[" + language.toLowerCase(Locale.ROOT) + "] " + body;
  }
}
