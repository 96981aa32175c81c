/*
 * Holds one download-begin event as fixed fields that are checked once in the constructor and then
 * only read through getters, with no setters. Null required strings raise NullPointerException,
 * while an out-of-range timestamp raises BiDiException.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Payload sent before a download starts. download, suggestedFilename, context and url are
 * required, while navigation may be null.
 */
@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class DownloadWillBeginParams {
  private final String download;
  private final String suggestedFilename;
  private final String context;
  private final String navigation;
  private final long timestamp;
  private final String url;
  private final Optional<String> userContext;

  /**
   * Checks run in parameter order, so with both a null download and a negative timestamp, the
   * NullPointerException for download is thrown first.
   */
  DownloadWillBeginParams(
      String download,
      String suggestedFilename,
      String context,
      @Nullable String navigation,
      long timestamp,
      String url,
      Optional<String> userContext) {
    // A missing value fails here with NullPointerException carrying "download is required", not
    // with the BiDiException used for range errors.
    this.download = Objects.requireNonNull(download, "download is required");
    this.suggestedFilename =
        Objects.requireNonNull(suggestedFilename, "suggestedFilename is required");
    this.context = Objects.requireNonNull(context, "context is required");
    this.navigation = navigation;
    // The timestamp range is 0 through 2^53 - 1, the largest integer a double holds exactly.
    if (timestamp < 0L || timestamp > 9007199254740991L) {
      // For example, a timestamp of -1 throws here, while 0 and 9007199254740991 are both
      // accepted.
      throw new BiDiException(
          "timestamp must be >= 0 and <= 9007199254740991, got: " + timestamp);
    }
    this.timestamp = timestamp;
    this.url = Objects.requireNonNull(url, "url is required");
    // Null becomes Optional.empty(), so getUserContext never returns null.
    this.userContext = userContext != null ? userContext : Optional.empty();
  }

  public String getDownload() {
    return this.download;
  }

  public String getSuggestedFilename() {
    return this.suggestedFilename;
  }

  public String getContext() {
    return this.context;
  }

  /**
   * May return null.
   */
  public String getNavigation() {
    return this.navigation;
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
