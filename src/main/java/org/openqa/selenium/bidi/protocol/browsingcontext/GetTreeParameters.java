/*
 * Builds the optional parameters for a tree request: a maximum depth and a root id. Both are unset
 * by default, can be set through chained setters, and are sent by toMap only when present.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class GetTreeParameters {
  private Optional<Long> maxDepth;
  private Optional<String> root;

  public GetTreeParameters() {
    this.maxDepth = Optional.empty();
    this.root = Optional.empty();
  }

  /**
   * This package-private constructor treats null Optionals as empty. A present maxDepth must be in
   * 0..9007199254740991, so a maxDepth of 0 is accepted.
   */
  GetTreeParameters(Optional<Long> maxDepth, Optional<String> root) {
    if (maxDepth != null && maxDepth.isPresent()) {
      if (maxDepth.get() < 0L || maxDepth.get() > 9007199254740991L) {
        throw new BiDiException(
            "maxDepth must be >= 0 and <= 9007199254740991, got: "
                + maxDepth.get());
      }
    }

    this.maxDepth = maxDepth != null ? maxDepth : Optional.empty();
    this.root = root != null ? root : Optional.empty();
  }

  /**
   * Null clears the depth. A negative value throws before anything is stored, and this is returned
   * for chaining.
   */
  public GetTreeParameters setMaxDepth(Long maxDepth) {
    if (maxDepth != null) {
      if (maxDepth < 0L || maxDepth > 9007199254740991L) {
        throw new BiDiException(
            "maxDepth must be >= 0 and <= 9007199254740991, got: " + maxDepth);
      }
    }

    this.maxDepth = Optional.ofNullable(maxDepth);
    return this;
  }

  public GetTreeParameters setRoot(String root) {
    this.root = Optional.ofNullable(root);
    return this;
  }

  public Optional<Long> getMaxDepth() {
    return this.maxDepth;
  }

  public Optional<String> getRoot() {
    return this.root;
  }

  /**
   * With nothing set, the result is an empty map; setting only root yields a single root entry.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    this.maxDepth.ifPresent((v) -> map.put("maxDepth", v));
    this.root.ifPresent((v) -> map.put("root", v));
    return Collections.unmodifiableMap(map);
  }
}
