/*
 * Gathers the arguments of a viewport change, where viewport and devicePixelRatio can either be
 * left out entirely or be sent as an explicit null. Each of those two fields has a paired flag
 * that its setter raises even when given null. toMap writes the key whenever the flag is up, using
 * null when the Optional is empty. context and userContexts only have absent or present, and
 * userContexts elements are null-checked in toMap.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class SetViewportParameters {

  private Optional<String> context;

  private Optional<Viewport> viewport;
  /**
   * True once viewport has been set, even to null; this is what separates omitting the key from
   * sending null.
   */
  private boolean viewportSet;

  private Optional<Number> devicePixelRatio;
  private boolean devicePixelRatioSet;

  private Optional<List<String>> userContexts;

  /**
   * The flags keep their default false, so a fresh instance produces an empty map.
   */
  public SetViewportParameters() {
    this.context = Optional.empty();
    this.viewport = Optional.empty();
    this.devicePixelRatio = Optional.empty();
    this.userContexts = Optional.empty();
  }

  /**
   * Here each flag simply mirrors whether its Optional is present, so this path can omit a key but
   * cannot send an explicit null. devicePixelRatio must be strictly positive: 0 and NaN throw,
   * while 0.5 passes.
   */
  SetViewportParameters(
    Optional<String> context,
    Optional<Viewport> viewport,
    Optional<Number> devicePixelRatio,
    Optional<List<String>> userContexts) {
    this.context = context != null ? context : Optional.empty();
    this.viewport = viewport != null ? viewport : Optional.empty();
    this.viewportSet = this.viewport.isPresent();
    if (devicePixelRatio != null
        && devicePixelRatio.isPresent()
        && !(devicePixelRatio.get().doubleValue() > 0)) {
      throw new BiDiException("devicePixelRatio must be > 0, got: " + devicePixelRatio.get());
    }
    this.devicePixelRatio = devicePixelRatio != null ? devicePixelRatio : Optional.empty();
    this.devicePixelRatioSet = this.devicePixelRatio.isPresent();
    this.userContexts = userContexts != null ? userContexts : Optional.empty();
  }

  public SetViewportParameters setContext(String context) {
    this.context = Optional.ofNullable(context);
    return this;
  }

  /**
   * Raises the flag even for null, so setViewport(null) makes toMap emit viewport with a null
   * value.
   */
  public SetViewportParameters setViewport(Viewport viewport) {
    this.viewport = Optional.ofNullable(viewport);
    this.viewportSet = true;
    return this;
  }

  /**
   * Validates before touching either field, so a rejected value leaves both the ratio and its flag
   * unchanged.
   */
  public SetViewportParameters setDevicePixelRatio(Number devicePixelRatio) {
    if (devicePixelRatio != null && !(devicePixelRatio.doubleValue() > 0)) {
      throw new BiDiException("devicePixelRatio must be > 0, got: " + devicePixelRatio);
    }
    this.devicePixelRatio = Optional.ofNullable(devicePixelRatio);
    this.devicePixelRatioSet = true;
    return this;
  }

  public SetViewportParameters setUserContexts(List<String> userContexts) {
    this.userContexts = Optional.ofNullable(userContexts);
    return this;
  }

  public Optional<String> getContext() {
    return context;
  }

  public Optional<Viewport> getViewport() {
    return viewport;
  }

  public Optional<Number> getDevicePixelRatio() {
    return devicePixelRatio;
  }

  public Optional<List<String>> getUserContexts() {
    return userContexts;
  }

  /**
   * For example, after setViewport(new Viewport(800, 600)) and setDevicePixelRatio(null) the map
   * is {viewport={width=800, height=600}, devicePixelRatio=null}, since LinkedHashMap accepts null
   * values.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    this.context.ifPresent(v -> map.put("context", v));
    if (this.viewportSet) {
      map.put("viewport", this.viewport.isPresent() ? this.viewport.get().toMap() : null);
    }
    if (this.devicePixelRatioSet) {
      map.put(
        "devicePixelRatio", this.devicePixelRatio.isPresent() ? this.devicePixelRatio.get() : null);
    }
    // Copies the list and throws NullPointerException on a null element, so this check happens at
    // serialization time and not in setUserContexts.
    this.userContexts.ifPresent(
      v ->
        map.put(
          "userContexts",
          v.stream()
            .map(
              e ->
                Objects.requireNonNull(
                  e, "userContexts element must not be null"))
            .collect(Collectors.toList())));
    return Collections.unmodifiableMap(map);
  }
}
