/*
 * Immutable record of a navigation in a context: the context and URL, which are required, an
 * optional navigation identifier, a timestamp, and an optional user context. The constructor
 * enforces all of these rules, and the getters only return the stored values.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class NavigationInfo {
    private final String context;
    private final String navigation;
    private final long timestamp;
    private final String url;
    private final Optional<String> userContext;

    /**
     * navigation may be null, and a null userContext is stored as Optional.empty().
     */
    NavigationInfo(
      String context,
      @Nullable String navigation,
      long timestamp,
      String url,
      Optional<String> userContext
    ) {
        this.context = Objects.requireNonNull(context, "context is required");
        this.navigation = navigation;
        // timestamp must lie in 0..9007199254740991, so a negative value such as -1 throws
        // BiDiException.
        if (timestamp < 0 || timestamp > 9007199254740991L) {
            throw new BiDiException("timestamp must be >= 0 and <= 9007199254740991, got: " + timestamp);
        }
        this.timestamp = timestamp;
        this.url = Objects.requireNonNull(url, "url is required");
        this.userContext = userContext != null ? userContext : Optional.empty();
    }

    public String getContext() {
        return context;
    }

    public String getNavigation() {
        return navigation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public Optional<String> getUserContext() {
        return userContext;
    }
}
