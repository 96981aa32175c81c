/*
 * Holds the arguments for a touch override and serialises them to a read-only map: an optional
 * maximum touch-point count plus optional lists of context and user-context ids. The count is
 * fixed and range-checked at construction. The lists are attached later through chainable setters,
 * or passed to the package-private constructor, where a null Optional becomes empty.
 */
package org.openqa.selenium.bidi.protocol.emulation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class SetTouchOverrideParameters {

  private final Long maxTouchPoints;

  private Optional<List<String>> contexts;

  private Optional<List<String>> userContexts;

  /**
   * maxTouchPoints may be null, and only a non-null value is range-checked: 0 throws while 1
   * passes.
   */
  public SetTouchOverrideParameters(@Nullable Long maxTouchPoints) {
    if (maxTouchPoints != null
        && (!(maxTouchPoints >= 1)
        || !(maxTouchPoints <= 9007199254740991L))) {
      throw new BiDiException(
          "maxTouchPoints must be >= 1 and <= 9007199254740991, got: " + maxTouchPoints);
    }
    this.maxTouchPoints = maxTouchPoints;
    this.contexts = Optional.empty();
    this.userContexts = Optional.empty();
  }

  SetTouchOverrideParameters(
      @Nullable Long maxTouchPoints,
      Optional<List<String>> contexts,
      Optional<List<String>> userContexts) {
    if (maxTouchPoints != null
        && (!(maxTouchPoints >= 1)
        || !(maxTouchPoints <= 9007199254740991L))) {
      throw new BiDiException(
          "maxTouchPoints must be >= 1 and <= 9007199254740991, got: " + maxTouchPoints);
    }
    this.maxTouchPoints = maxTouchPoints;
    this.contexts = contexts != null ? contexts : Optional.empty();
    this.userContexts = userContexts != null ? userContexts : Optional.empty();
  }

  /**
   * Stores the caller's list reference without checking its elements. Passing null clears the
   * field, so toMap omits the contexts key.
   */
  public SetTouchOverrideParameters setContexts(List<String> contexts) {
    this.contexts = Optional.ofNullable(contexts);
    return this;
  }

  public SetTouchOverrideParameters setUserContexts(List<String> userContexts) {
    this.userContexts = Optional.ofNullable(userContexts);
    return this;
  }

  public Long getMaxTouchPoints() {
    return maxTouchPoints;
  }

  public Optional<List<String>> getContexts() {
    return contexts;
  }

  public Optional<List<String>> getUserContexts() {
    return userContexts;
  }

  /**
   * maxTouchPoints is always written, as null when it is absent, while each list key appears only
   * when its list is present. The lists are copied into new lists here, so a null element surfaces
   * now as a NullPointerException rather than when the list was set.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("maxTouchPoints", this.maxTouchPoints);
    contexts.ifPresent(
        v ->
            map.put(
                "contexts",
                v.stream()
                    .map(e -> Objects.requireNonNull(e, "contexts element must not be null"))
                    .collect(Collectors.toList())));
    userContexts.ifPresent(
        v ->
            map.put(
                "userContexts",
                v.stream()
                    .map(
                        e -> Objects.requireNonNull(e, "userContexts element must not be null"))
                    .collect(Collectors.toList())));
    return Collections.unmodifiableMap(map);
  }
}
