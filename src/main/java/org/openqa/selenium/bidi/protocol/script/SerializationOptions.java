/*
 * Mutable, chainable holder for serialization options that turns them into a map for the wire.
 * Each depth setting pairs an Optional with a flag that records whether it was set, so toMap can
 * tell three states apart: absent, set to a number, or set explicitly to null. The shadow-tree
 * setting has no such flag and appears only when present. Setters validate their input and return
 * this, so several calls can be chained before toMap.
 */
package org.openqa.selenium.bidi.protocol.script;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

/**
 * Represents serialization options.
 */
@Beta
@ApiStatus.Internal
public class SerializationOptions {
  private Optional<Long> maxDomDepth;
  /**
   * Stays false until a value is assigned through the setter or through a present Optional in the
   * package-private constructor; toMap writes the key only when this is true.
   */
  private boolean maxDomDepthSet;
  private Optional<Long> maxObjectDepth;
  private boolean maxObjectDepthSet;
  private Optional<IncludeShadowTree> includeShadowTree;

  public SerializationOptions() {
    this.maxDomDepth = Optional.empty();
    this.maxObjectDepth = Optional.empty();
    this.includeShadowTree = Optional.empty();
  }

  /**
   * Unlike the public setters, an empty Optional here leaves the flag false, so the key is left
   * out of toMap instead of being sent as null.
   */
  SerializationOptions(Optional<Long> maxDomDepth, Optional<Long> maxObjectDepth,
      Optional<IncludeShadowTree> includeShadowTree) {
    // The null and isPresent checks come first so that get() is only called on a present value.
    if (maxDomDepth != null && maxDomDepth.isPresent() && (maxDomDepth.get() < 0
                                                           || maxDomDepth.get()
                                                           > 9_007_199_254_740_991L)) {
      throw new BiDiException(
          "maxDomDepth must be >= 0 and <= 9007199254740991, got: " + maxDomDepth.get());
    }
    this.maxDomDepth = maxDomDepth != null ? maxDomDepth : Optional.empty();
    this.maxDomDepthSet = this.maxDomDepth.isPresent();

    if (maxObjectDepth != null && maxObjectDepth.isPresent() && (maxObjectDepth.get() < 0
                                                                 || maxObjectDepth.get()
                                                                 > 9_007_199_254_740_991L)) {
      throw new BiDiException(
          "maxObjectDepth must be >= 0 and <= 9007199254740991, got: " + maxObjectDepth.get());
    }
    this.maxObjectDepth = maxObjectDepth != null ? maxObjectDepth : Optional.empty();
    this.maxObjectDepthSet = this.maxObjectDepth.isPresent();

    this.includeShadowTree = includeShadowTree != null ? includeShadowTree : Optional.empty();
  }

  public SerializationOptions setMaxDomDepth(Long maxDomDepth) {
    // A null argument skips the range check and is stored as empty with the flag set, so
    // setMaxDomDepth(null) makes toMap emit "maxDomDepth": null.
    if (maxDomDepth != null && (maxDomDepth < 0 || maxDomDepth > 9_007_199_254_740_991L)) {
      throw new BiDiException(
          "maxDomDepth must be >= 0 and <= 9007199254740991, got: " + maxDomDepth);
    }
    this.maxDomDepth = Optional.ofNullable(maxDomDepth);
    this.maxDomDepthSet = true;
    return this;
  }

  public SerializationOptions setMaxObjectDepth(Long maxObjectDepth) {
    if (maxObjectDepth != null && (maxObjectDepth < 0 || maxObjectDepth > 9_007_199_254_740_991L)) {
      throw new BiDiException(
          "maxObjectDepth must be >= 0 and <= 9007199254740991, got: " + maxObjectDepth);
    }
    this.maxObjectDepth = Optional.ofNullable(maxObjectDepth);
    this.maxObjectDepthSet = true;
    return this;
  }

  public SerializationOptions setIncludeShadowTree(IncludeShadowTree includeShadowTree) {
    // Passing null clears any earlier value, and toMap then leaves the key out.
    this.includeShadowTree = Optional.ofNullable(includeShadowTree);
    return this;
  }

  public Optional<Long> getMaxDomDepth() {
    return maxDomDepth;
  }

  public Optional<Long> getMaxObjectDepth() {
    return maxObjectDepth;
  }

  public Optional<IncludeShadowTree> getIncludeShadowTree() {
    return includeShadowTree;
  }

  /**
   * For example, new SerializationOptions().setMaxObjectDepth(2L) yields {"maxObjectDepth": 2},
   * while the bare constructor yields an empty map; the result is unmodifiable and keeps keys in
   * insertion order.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    if (maxDomDepthSet) {
      map.put("maxDomDepth", maxDomDepth.isPresent() ? maxDomDepth.get() : null);
    }
    if (maxObjectDepthSet) {
      map.put("maxObjectDepth", maxObjectDepth.isPresent() ? maxObjectDepth.get() : null);
    }
    this.includeShadowTree.ifPresent(v -> map.put("includeShadowTree", v.toWireValue()));
    return Collections.unmodifiableMap(map);
  }

  public enum IncludeShadowTree {
    NONE("none"),
    OPEN("open"),
    ALL("all");

    private final String value;

    IncludeShadowTree(String value) {
      this.value = value;
    }

    public static IncludeShadowTree fromJson(String s) {
      for (IncludeShadowTree e : IncludeShadowTree.values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown IncludeShadowTree value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }
}
