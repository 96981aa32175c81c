/*
 * Models a proxy auto-config setting: proxyType must be "pac" and proxyAutoconfigUrl is required,
 * with any further keys kept as extensions. The builder takes both required values, accepts only
 * extensions whose keys are not declared fields, and leaves every check to the constructor.
 * fromJson does the same from a decoded map once it has confirmed that both keys exist. toMap
 * writes proxyType, then proxyAutoconfigUrl, then the extensions, so unknown keys that were read
 * in are written back out.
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
public class PacProxyConfiguration implements ProxyConfiguration {
  private final String proxyType;

  private final String proxyAutoconfigUrl;

  private final Map<String, Object> extensions;

  /**
   * The type check runs before the URL null check, so ("direct", null) reports the wrong proxyType
   * first. The URL is stored as given, and its form is not checked.
   */
  PacProxyConfiguration(
      String proxyType, String proxyAutoconfigUrl, Map<String, Object> extensions) {
    if (!Objects.equals(proxyType, "pac")) {
      throw new BiDiException("proxyType must be pac, got: " + proxyType);
    }
    this.proxyType = Objects.requireNonNull(proxyType, "proxyType is required");
    this.proxyAutoconfigUrl =
        Objects.requireNonNull(proxyAutoconfigUrl, "proxyAutoconfigUrl is required");
    // The copy keeps the builder's later addExtension calls from reaching an instance that was
    // already built.
    this.extensions = new java.util.LinkedHashMap<>(extensions);
  }

  public String getProxyType() {
    return proxyType;
  }

  public String getProxyAutoconfigUrl() {
    return proxyAutoconfigUrl;
  }

  public java.util.Map<String, Object> getExtensions() {
    // A read-only view over the copy made in the constructor, which is never changed afterwards.
    return java.util.Collections.unmodifiableMap(extensions);
  }

  @Override
  public java.util.Map<String, Object> toMap() {
    java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
    map.put("proxyType", proxyType);
    map.put("proxyAutoconfigUrl", proxyAutoconfigUrl);
    // Extensions come after both declared keys and would overwrite them on a name clash; the
    // builder and fromJson keep such keys out.
    extensions.forEach(map::put);
    return java.util.Collections.unmodifiableMap(map);
  }

  public static Builder builder(String proxyType, String proxyAutoconfigUrl) {
    return new Builder(proxyType, proxyAutoconfigUrl);
  }

  /**
   * Because proxyAutoconfigUrl is listed here, addExtension("proxyAutoconfigUrl", ...) throws, and
   * fromJson never copies that key into the extensions.
   */
  private static final Set<String> DEFINED_FIELDS = Set.of("proxyType", "proxyAutoconfigUrl");

  public static final class Builder {
    private final String proxyType;

    private final String proxyAutoconfigUrl;

    private final java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();

    private Builder(String proxyType, String proxyAutoconfigUrl) {
      this.proxyType = proxyType;
      this.proxyAutoconfigUrl = proxyAutoconfigUrl;
    }

    public Builder addExtension(String key, Object value) {
      if (DEFINED_FIELDS.contains(key)) {
        throw new BiDiException("Cannot add an extension for a declared field: " + key);
      }
      extensions.put(key, value);
      return this;
    }

    /**
     * The first point at which the values are checked: a null URL or a proxyType other than "pac"
     * throws here, not in builder().
     */
    public PacProxyConfiguration build() {
      return new PacProxyConfiguration(proxyType, proxyAutoconfigUrl, extensions);
    }
  }

  private static PacProxyConfiguration fromJson(Map<String, Object> map) {
    Json converter = ConverterFunctions.JSON;
    String proxyType;
    String proxyAutoconfigUrl;
    if (!map.containsKey("proxyType")) {
      throw new JsonException("Missing JSON value for PacProxyConfiguration.proxyType");
    }
    // Both keys must exist. A key that is present but null passes this check, and if the converter
    // yields null it is rejected by the constructor's requireNonNull.
    if (!map.containsKey("proxyAutoconfigUrl")) {
      throw new JsonException(
          "Missing JSON value for PacProxyConfiguration.proxyAutoconfigUrl");
    }
    proxyType =
        converter.toType(converter.toJson(map.get("proxyType")), new TypeToken<String>() {}.getType());
    // Going through JSON text lets the shared converter decide whether the raw value can be read
    // as a String.
    proxyAutoconfigUrl =
        converter.toType(
            converter.toJson(map.get("proxyAutoconfigUrl")), new TypeToken<String>() {}.getType());
    java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();
    for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }
    // Unknown keys are passed on in their input order, so toMap reproduces them after the two
    // declared keys.
    return new PacProxyConfiguration(proxyType, proxyAutoconfigUrl, extensions);
  }
}
