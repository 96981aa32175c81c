/*
 * Holds the data of a network response-started event and is immutable, built only through the
 * package-private constructor and read through getters. request and response are required, and
 * context and navigation are stored as given, including null. redirectCount and timestamp are
 * checked against 0 to 9007199254740991 before being stored. Absent userContext or intercepts
 * arguments, including null, become empty Optionals, and a present intercepts list is copied and
 * made read-only.
 */
package org.openqa.selenium.bidi.protocol.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

/** This is an event object used for network monitoring. */
@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class ResponseStartedParameters {
  private final String context;
  private final boolean isBlocked;
  private final String navigation;
  private final long redirectCount;
  private final RequestData request;
  private final long timestamp;
  private final Optional<String> userContext;
  private final boolean userContextSet;
  private final Optional<List<String>> intercepts;
  private final ResponseData response;

  ResponseStartedParameters(
      @Nullable String context,
      boolean isBlocked,
      @Nullable String navigation,
      long redirectCount,
      RequestData request,
      long timestamp,
      Optional<String> userContext,
      Optional<List<String>> intercepts,
      ResponseData response) {
    this.context = context;
    this.isBlocked = isBlocked;
    this.navigation = navigation;
    // Both numeric checks use the same bounds, so for example a timestamp of 0 is accepted while a
    // timestamp of -5 throws BiDiException.
    if (redirectCount < 0 || redirectCount > 9007199254740991L) {
      throw new BiDiException(
          "redirectCount must be >= 0 and <= 9007199254740991, got: " + redirectCount);
    }
    this.redirectCount = redirectCount;
    this.request = Objects.requireNonNull(request, "request is required");
    if (timestamp < 0 || timestamp > 9007199254740991L) {
      throw new BiDiException("timestamp must be >= 0 and <= 9007199254740991, got: " + timestamp);
    }
    this.timestamp = timestamp;
    // A null userContext becomes empty, so getUserContext never returns null.
    this.userContext = userContext != null ? userContext : Optional.empty();
    this.userContextSet = this.userContext.isPresent();
    Optional<List<String>> interceptsValue = intercepts != null ? intercepts : Optional.empty();
    // The copy keeps later edits to the caller's list from changing getIntercepts, and the wrapper
    // makes the returned list read-only.
    this.intercepts = interceptsValue.map(v -> Collections.unmodifiableList(new ArrayList<>(v)));
    this.response = Objects.requireNonNull(response, "response is required");
  }

  /**
   * The context can be null, since the constructor takes it unchecked, and getNavigation behaves
   * the same way.
   */
  public String getContext() {
    return this.context;
  }

  public boolean getIsBlocked() {
    return this.isBlocked;
  }

  public String getNavigation() {
    return this.navigation;
  }

  public long getRedirectCount() {
    return this.redirectCount;
  }

  public RequestData getRequest() {
    return this.request;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public Optional<String> getUserContext() {
    return this.userContext;
  }

  public Optional<List<String>> getIntercepts() {
    return this.intercepts;
  }

  public ResponseData getResponse() {
    return this.response;
  }
}
