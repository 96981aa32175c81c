/*
 * Models the proxy setting whose proxyType is "autodetect", with any extra keys kept as
 * extensions. An instance is made either by the builder, which refuses extensions named after a
 * declared field, or by fromJson, which leaves declared keys out of the extension map. Both paths
 * end in the constructor, which checks the type value. toMap writes proxyType first and then the
 * extensions in insertion order, so unrecognised keys read by fromJson are written back out
 * unchanged.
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
public class AutodetectProxyConfiguration implements ProxyConfiguration {
  private final String proxyType;

  private final Map<String, Object> extensions;

  /**
   * Throws BiDiException for any proxyType other than "autodetect", null included. The extensions
   * are copied, so a later addExtension on the same builder does not reach an instance that was
   * already built.
   */
  AutodetectProxyConfiguration(String proxyType, Map<String, Object> extensions) {
    if (!Objects.equals(proxyType, "autodetect")) {
      throw new BiDiException("proxyType must be autodetect, got: " + proxyType);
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
    // Extensions go in after proxyType, so an extension keyed "proxyType" would replace it; the
    // builder and fromJson both keep that key out.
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

    public Builder addExtension(String key, Object value) {
      if (DEFINED_FIELDS.contains(key)) {
        throw new BiDiException("Cannot add an extension for a declared field: " + key);
      }
      extensions.put(key, value);
      return this;
    }

    /**
     * No check runs before this point, so builder("pac") only fails here, when the constructor
     * rejects the type.
     */
    public AutodetectProxyConfiguration build() {
      return new AutodetectProxyConfiguration(proxyType, extensions);
    }
  }

  /**
   * Only the presence of proxyType is checked here; its value is checked by the constructor. For
   * example, {"proxyType":"pac"} fails there with BiDiException rather than JsonException.
   */
  private static AutodetectProxyConfiguration fromJson(Map<String, Object> map) {
    Json converter = ConverterFunctions.JSON;
    String proxyType;
    if (!map.containsKey("proxyType")) {
      throw new JsonException("Missing JSON value for AutodetectProxyConfiguration.proxyType");
    }
    proxyType =
        converter.toType(converter.toJson(map.get("proxyType")), new TypeToken<String>() {}.getType());
    java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();
    for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }
    return new AutodetectProxyConfiguration(proxyType, extensions);
  }
}
