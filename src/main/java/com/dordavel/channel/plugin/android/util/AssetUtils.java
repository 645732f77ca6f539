package com.dordavel.channel.plugin.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AssetUtils {

  /**
   * The name as one URL path segment (UTF-8, spaces as %20).
   */
  public static String urlEncode(String name) {
    try {
      // URLEncoder does form encoding, turning spaces into "+", which a path segment reads
      // literally.
      return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      return name;
    }
  }
}
