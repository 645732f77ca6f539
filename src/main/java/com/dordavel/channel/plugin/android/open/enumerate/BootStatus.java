/*
 * Outcomes a boot reports; only SUCCESS comes with a user.
 */
package com.dordavel.channel.plugin.android.open.enumerate;

public enum BootStatus {
  SUCCESS,
  NOT_AVAILABLE_VERSION,
  SERVICE_UNDER_CONSTRUCTION,
  REQUIRE_PAYMENT,
  ACCESS_DENIED,
  NETWORK_TIMEOUT,
  UNKNOWN_ERROR,
}
