/*
 * Models the proxy setting whose proxyType is "direct", which carries no other declared field,
 * only extension keys. The builder and fromJson both gather the extensions without the declared
 * key and pass them to the constructor, which rejects any other type value. toMap writes proxyType
 * first and then the extensions in insertion order, so keys that fromJson did not recognise appear
 * again on output.
 */
package org.openqa.selenium.bidi.protocol.session;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.ConverterFunctions;
import org.openqa.selenium.json.Json;
import org.openqa.selenium.json.JsonException;
import org.openqa.selenium.json.TypeToken;

@Beta
@ApiStatus.Internal
public class DirectProxyConfiguration implements ProxyConfiguration {
  private final String proxyType;

  private final Map<String, Object> extensions;

  /**
   * Throws BiDiException unless proxyType equals "direct", null included. The extension map is
   * copied, so the builder's map can change afterwards without affecting this instance.
   */
  DirectProxyConfiguration(String proxyType, Map<String, Object> extensions) {
    if (!Objects.equals(proxyType, "direct")) {
      throw new BiDiException("proxyType must be direct, got: " + proxyType);
    }
    this.proxyType = Objects.requireNonNull(proxyType, "proxyType is required");
    this.extensions = new java.util.LinkedHashMap<>(extensions);
  }

  public String getProxyType() {
    return proxyType;
  }

  public java.util.Map<String, Object> getExtensions() {
    // A read-only view over the copy made in the constructor, which is never changed afterwards.
    return java.util.Collections.unmodifiableMap(extensions);
  }

  @Override
  public java.util.Map<String, Object> toMap() {
    java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
    map.put("proxyType", proxyType);
    // Extensions are written after proxyType, so an extension keyed "proxyType" would overwrite
    // it; addExtension and fromJson keep that key out.
    extensions.forEach(map::put);
    return java.util.Collections.unmodifiableMap(map);
  }

  public static Builder builder(String proxyType) {
    return new Builder(proxyType);
  }

  private static final Set<String> DEFINED_FIELDS = Set.of("proxyType");

  public static final class Builder {
    private final String proxyType;

    private final java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();

    private Builder(String proxyType) {
      this.proxyType = proxyType;
    }

    /**
     * Keys other than "proxyType" are accepted as they are; a repeated key replaces the earlier
     * value.
     */
    public Builder addExtension(String key, Object value) {
      if (DEFINED_FIELDS.contains(key)) {
        throw new BiDiException("Cannot add an extension for a declared field: " + key);
      }
      extensions.put(key, value);
      return this;
    }

    public DirectProxyConfiguration build() {
      return new DirectProxyConfiguration(proxyType, extensions);
    }
  }

  /**
   * Checks only that proxyType exists; a value such as "manual" gets through here and is rejected
   * by the constructor with BiDiException.
   */
  private static DirectProxyConfiguration fromJson(Map<String, Object> map) {
    Json converter = ConverterFunctions.JSON;
    String proxyType;
    if (!map.containsKey("proxyType")) {
      throw new JsonException("Missing JSON value for DirectProxyConfiguration.proxyType");
    }
    proxyType =
        converter.toType(converter.toJson(map.get("proxyType")), new TypeToken<String>() {}.getType());
    java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();
    for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }
    return new DirectProxyConfiguration(proxyType, extensions);
  }
}
