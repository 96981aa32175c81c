/*
 * Represents the end of a download as one of two event shapes, canceled or complete, selected by
 * the "status" field. fromMap reads that discriminator and hands the whole map to the matching
 * class's converter; any other status throws. Both shapes are immutable and validate in
 * package-private constructors. They differ only in that the complete shape adds a file path that
 * may be null.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.ConverterFunctions;
import org.openqa.selenium.json.WarnOnUnknownFields;

@Beta
@ApiStatus.Internal
public interface DownloadEndParams {
  static DownloadEndParams fromMap(Map<String, Object> map) {
    Object discriminator = map.get("status");
    // Comparison is exact and case-sensitive. A missing status reaches the else branch, and the
    // message then reads 'null'.
    if ("canceled".equals(discriminator)) {
      return ConverterFunctions.fromMap(DownloadEndParams.CanceledParams.class).apply(map);
    } else if ("complete".equals(discriminator)) {
      return ConverterFunctions.fromMap(DownloadEndParams.CompleteParams.class).apply(map);
    } else {
      throw new BiDiException("Unknown DownloadEndParams discriminator '" + discriminator + "'");
    }
  }

  private static DownloadEndParams fromJson(Map<String, Object> map) {
    return fromMap(map);
  }

  @WarnOnUnknownFields
  class CanceledParams implements DownloadEndParams {
    private final String status;
    private final String download;
    private final String context;
    private final String navigation;
    private final long timestamp;
    private final String url;
    private final Optional<String> userContext;

    CanceledParams(
        String status,
        String download,
        String context,
        @Nullable String navigation,
        long timestamp,
        String url,
        Optional<String> userContext) {
      // The status check runs before the null check, so a null status throws BiDiException with
      // "got: null" rather than NullPointerException.
      if (!Objects.equals(status, "canceled")) {
        throw new BiDiException("status must be canceled, got: " + status);
      }
      this.status = Objects.requireNonNull(status, "status is required");
      this.download = Objects.requireNonNull(download, "download is required");
      this.context = Objects.requireNonNull(context, "context is required");
      this.navigation = navigation;
      // Timestamp must be in 0..9007199254740991 (2^53 − 1), so a timestamp of -1 throws.
      if (timestamp < 0L || timestamp > 9007199254740991L) {
        throw new BiDiException(
            "timestamp must be >= 0 and <= 9007199254740991, got: " + timestamp);
      }
      this.timestamp = timestamp;
      this.url = Objects.requireNonNull(url, "url is required");
      // A null Optional becomes empty, so getUserContext never returns null.
      this.userContext = userContext != null ? userContext : Optional.empty();
    }

    public String getStatus() {
      return this.status;
    }

    public String getDownload() {
      return this.download;
    }

    public String getContext() {
      return this.context;
    }

    /**
     * May return null, since navigation is stored without a null check.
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

  @WarnOnUnknownFields
  class CompleteParams implements DownloadEndParams {
    private final String status;
    private final String download;
    private final String filepath;
    private final String context;
    private final String navigation;
    private final long timestamp;
    private final String url;
    private final Optional<String> userContext;

    CompleteParams(
        String status,
        String download,
        @Nullable String filepath,
        String context,
        @Nullable String navigation,
        long timestamp,
        String url,
        Optional<String> userContext) {
      // Only "complete" is accepted here, so a map whose status is "canceled" cannot build this
      // class even if passed straight to its converter.
      if (!Objects.equals(status, "complete")) {
        throw new BiDiException("status must be complete, got: " + status);
      }
      this.status = Objects.requireNonNull(status, "status is required");
      this.download = Objects.requireNonNull(download, "download is required");
      this.filepath = filepath;
      this.context = Objects.requireNonNull(context, "context is required");
      this.navigation = navigation;
      if (timestamp < 0L || timestamp > 9007199254740991L) {
        throw new BiDiException(
            "timestamp must be >= 0 and <= 9007199254740991, got: " + timestamp);
      }
      this.timestamp = timestamp;
      this.url = Objects.requireNonNull(url, "url is required");
      this.userContext = userContext != null ? userContext : Optional.empty();
    }

    public String getStatus() {
      return this.status;
    }

    public String getDownload() {
      return this.download;
    }

    /**
     * Returns null when no file path was given, so callers must check before using it.
     */
    public String getFilepath() {
      return this.filepath;
    }

    public String getContext() {
      return this.context;
    }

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
}
