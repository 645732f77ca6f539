/*
 * Names the HTTP error statuses the client tells apart, each with its numeric code.
 */
package com.dordavel.channel.plugin.android.network;

public enum HttpStatus {
  BAD_REQUEST(400),
  UNAUTHORIZED(401),
  PAYMENT_REQUIRED(402),
  FORBIDDEN(403),
  NOT_FOUND(404),
  UNPROCESSABLE_ENTITY(422),
  INTERNAL_SERVER_ERROR(500),
  SERVICE_UNAVAILABLE(503),
  UNKNOWN(-1);

  private final int code;

  HttpStatus(int code) {
    this.code = code;
  }

  /**
   * Scans the constants in order; a code not listed, such as 409 or 0, gives UNKNOWN.
   */
  public static HttpStatus fromCode(int code) {
    for (HttpStatus status : values()) {
      if (status.code == code) {
        return status;
      }
    }
    return UNKNOWN;
  }
}
