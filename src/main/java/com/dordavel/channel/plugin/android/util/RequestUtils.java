/*
 * Collects key-value pairs and turns them, through the shared custom Gson, into a JSON body for an
 * okhttp request.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.okhttp3.MediaType;
import com.dordavel.okhttp3.RequestBody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds JSON request bodies.
 */
public class RequestUtils {

  /**
   * Insertion order is kept, so the JSON fields come out in the order they were set; setting a key
   * again keeps its position but takes the newer value.
   */
  private final Map<String, Object> values = new LinkedHashMap<>();

  public static RequestUtils form() {
    return new RequestUtils();
  }

  public static RequestUtils form(Map<String, ?> values) {
    RequestUtils utils = new RequestUtils();
    utils.values.putAll(values);
    return utils;
  }

  public RequestUtils set(String key, Object value) {
    values.put(key, value);
    return this;
  }

  public RequestBody create() {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ParseUtils.getCustomGson().toJson(values));
  }
}
