/*
 * Turns any failure from a network call into one exception type. from unwraps two HTTP exception
 * types into a status code plus error body, or wraps anything else with code 0. The constructor
 * parses the body with the plug-in's Gson into ErrorResponse, leaving it null when there is no
 * body or it does not parse, so callers must null-check getResponse. The status helpers classify
 * the stored code, and a timeout is read from the cause.
 */
package com.dordavel.channel.plugin.android.network;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.util.ParseUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * A failed call: the HTTP status and the error body the server sent, or the network failure behind it.
 */
public class RetrofitException extends IOException {

  private final int code;
  @Nullable
  private final ErrorResponse response;

  public RetrofitException(String message, int code, @Nullable String errorBody, @Nullable Throwable cause) {
    super(message, cause);
    this.code = code;
    // A body that is not valid JSON for ErrorResponse throws at runtime; that is swallowed, so
    // building the exception does not fail and response stays null.
    ErrorResponse parsed = null;
    if (errorBody != null) {
      try {
        parsed = ParseUtils.getCustomGson().fromJson(errorBody, ErrorResponse.class);
      } catch (RuntimeException ignored) {
      }
    }
    this.response = parsed;
  }

  public static RetrofitException from(Throwable throwable) {
    if (throwable instanceof RetrofitException) {
      // Already converted, so it is returned as is; calling from twice does not wrap it again.
      return (RetrofitException) throwable;
    }
    if (throwable instanceof com.dordavel.retrofit2.HttpException) {
      com.dordavel.retrofit2.HttpException e = (com.dordavel.retrofit2.HttpException) throwable;
      return new RetrofitException(e.getMessage(), e.code(), errorBody(e.response()), e);
    }
    if (throwable instanceof io.channel.retrofit2.HttpException) {
      io.channel.retrofit2.HttpException e = (io.channel.retrofit2.HttpException) throwable;
      String body = null;
      try {
        // A failed read leaves body null but keeps the status code.
        body = e.response() != null && e.response().errorBody() != null ? e.response().errorBody().string() : null;
      } catch (IOException ignored) {
      }
      return new RetrofitException(e.getMessage(), e.code(), body, e);
    }
    // Non-HTTP failures, for example a SocketTimeoutException, get code 0, which no status check
    // matches and fromCode maps to UNKNOWN.
    return new RetrofitException(String.valueOf(throwable.getMessage()), 0, null, throwable);
  }

  @Nullable
  private static String errorBody(@Nullable com.dordavel.retrofit2.Response<?> response) {
    try {
      return response != null && response.errorBody() != null ? response.errorBody().string() : null;
    } catch (IOException e) {
      return null;
    }
  }

  public HttpStatus getHttpStatus() {
    return HttpStatus.fromCode(code);
  }

  public boolean is4xxClientError() {
    return code >= 400 && code < 500;
  }

  public boolean is5xxServerError() {
    return code >= 500 && code < 600;
  }

  public boolean isConnectionTimeOutError() {
    // Only the direct cause counts, as with the fallback in from, where the cause is the original
    // throwable.
    return getCause() instanceof SocketTimeoutException;
  }

  @Nullable
  public ErrorResponse getResponse() {
    return response;
  }

  public static class ErrorResponse {
    @Nullable
    private List<Error> errors;

    @Nullable
    public List<Error> getErrors() {
      return errors;
    }
  }

  public static class Error {
    @Nullable
    private String field;
    @Nullable
    private String message;

    @Nullable
    public String getField() {
      return field;
    }

    @Nullable
    public String getMessage() {
      return message;
    }
  }
}
