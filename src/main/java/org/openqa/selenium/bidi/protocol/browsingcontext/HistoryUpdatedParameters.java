/*
 * Holds an immutable history-update event: a context id, a timestamp, a URL and an optional user
 * context. It is validated in a package-private constructor and read through getters.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class HistoryUpdatedParameters {
  private final String context;
  private final long timestamp;
  private final String url;
  private final Optional<String> userContext;

  HistoryUpdatedParameters(
      String context, long timestamp, String url, Optional<String> userContext) {
    this.context = Objects.requireNonNull(context, "context is required");
    // The timestamp must be in 0..9007199254740991. Context and url are required, while a null
    // userContext Optional is stored as empty so getUserContext never returns null.
    if (timestamp < 0L || timestamp > 9007199254740991L) {
      throw new BiDiException(
          "timestamp must be >= 0 and <= 9007199254740991, got: " + timestamp);
    }
    this.timestamp = timestamp;
    this.url = Objects.requireNonNull(url, "url is required");
    this.userContext = userContext != null ? userContext : Optional.empty();
  }

  public String getContext() {
    return this.context;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public String getUrl() {
    return this.url;
  }

  public Optional<String> getUserContext() {
    return this.userContext;
  }
}
