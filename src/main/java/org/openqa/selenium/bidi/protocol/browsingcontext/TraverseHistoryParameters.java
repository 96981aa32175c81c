/*
 * Holds a browsing context and a signed history step count, both fixed at construction. It
 * serializes them as a read-only map that always has exactly the two keys context and delta.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class TraverseHistoryParameters {

  private final String context;

  private final long delta;

  /**
   * A null context throws NullPointerException before delta is checked. A delta outside
   * -9007199254740991..9007199254740991 throws BiDiException, while 0 and negative steps are
   * accepted.
   */
  public TraverseHistoryParameters(String context, long delta) {
    this.context = Objects.requireNonNull(context, "context is required");
    if (!(delta >= -9007199254740991L && delta <= 9007199254740991L)) {
      throw new BiDiException(
        "delta must be >= -9007199254740991 and <= 9007199254740991, got: " + delta);
    }
    this.delta = delta;
  }

  public String getContext() {
    return context;
  }

  public long getDelta() {
    return delta;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("context", this.context);
    map.put("delta", this.delta);
    return Collections.unmodifiableMap(map);
  }
}
