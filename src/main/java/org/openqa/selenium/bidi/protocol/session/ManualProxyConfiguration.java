/*
 * Models a manual proxy configuration: proxyType must be "manual", socksProxy and socksVersion are
 * required, and httpProxy, sslProxy and noProxy are optional. The builder takes the required
 * values up front, keeps the optional ones as possibly-null fields and wraps them in Optionals at
 * build time; fromJson does the same from a decoded map after checking the three required keys.
 * Both paths reach the constructor, which does all the value checks. toMap writes the fields in a
 * fixed order followed by any extensions.
 */
package org.openqa.selenium.bidi.protocol.session;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
public class ManualProxyConfiguration implements ProxyConfiguration {
  private final String proxyType;

  private final Optional<String> httpProxy;

  private final Optional<String> sslProxy;

  private final String socksProxy;

  private final long socksVersion;

  private final Optional<List<String>> noProxy;

  private final java.util.Map<String, Object> extensions;

  /**
   * The checks run in this order: proxyType, then a non-null socksProxy, then the socksVersion
   * range. So ("manual", null, 999) reports the missing socksProxy before the bad version.
   */
  ManualProxyConfiguration(
      String proxyType,
      Optional<String> httpProxy,
      Optional<String> sslProxy,
      String socksProxy,
      long socksVersion,
      Optional<List<String>> noProxy,
      java.util.Map<String, Object> extensions) {
    if (!Objects.equals(proxyType, "manual")) {
      throw new BiDiException("proxyType must be manual, got: " + proxyType);
    }
    this.proxyType = Objects.requireNonNull(proxyType, "proxyType is required");
    this.httpProxy = httpProxy != null ? httpProxy : Optional.empty();
    this.sslProxy = sslProxy != null ? sslProxy : Optional.empty();
    this.socksProxy = Objects.requireNonNull(socksProxy, "socksProxy is required");
    // Accepts 0 to 255 inclusive: 5 passes, while -1 or 256 throws BiDiException.
    if (socksVersion < 0 || socksVersion > 255) {
      throw new BiDiException("socksVersion must be >= 0 and <= 255, got: " + socksVersion);
    }
    this.socksVersion = socksVersion;
    // A present noProxy list is copied into an unmodifiable list, so later edits to the caller's
    // list are not seen and getNoProxy cannot change this object; an empty Optional stays empty.
    this.noProxy =
        (noProxy != null
                ? noProxy
                : Optional.<List<String>>empty())
            .map(v -> java.util.Collections.unmodifiableList(new java.util.ArrayList<>(v)));
    this.extensions = new java.util.LinkedHashMap<>(extensions);
  }

  public String getProxyType() {
    return proxyType;
  }

  public Optional<String> getHttpProxy() {
    return httpProxy;
  }

  public Optional<String> getSslProxy() {
    return sslProxy;
  }

  public String getSocksProxy() {
    return socksProxy;
  }

  public long getSocksVersion() {
    return socksVersion;
  }

  public Optional<List<String>> getNoProxy() {
    return noProxy;
  }

  public java.util.Map<String, Object> getExtensions() {
    return java.util.Collections.unmodifiableMap(extensions);
  }

  @Override
  public java.util.Map<String, Object> toMap() {
    java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
    // Required fields come first in a fixed order, optional ones only when present, and extensions
    // last. With only httpProxy set, the keys are proxyType, socksProxy, socksVersion and
    // httpProxy, followed by any extensions.
    map.put("proxyType", proxyType);
    map.put("socksProxy", socksProxy);
    map.put("socksVersion", socksVersion);
    httpProxy.ifPresent(v -> map.put("httpProxy", v));
    sslProxy.ifPresent(v -> map.put("sslProxy", v));
    // A null element in noProxy is accepted by the constructor but throws NullPointerException
    // here, on each call to toMap.
    noProxy.ifPresent(
        v ->
            map.put(
                "noProxy",
                v.stream()
                    .map(e -> Objects.requireNonNull(e, "noProxy element must not be null"))
                    .collect(java.util.stream.Collectors.toList())));
    // An extension with a declared key would overwrite that key; the builder and fromJson both
    // keep such keys out of the extensions.
    extensions.forEach(map::put);
    return java.util.Collections.unmodifiableMap(map);
  }

  /**
   * Nothing is checked until build, so a wrong proxyType or a socksVersion of 300 is only reported
   * then.
   */
  public static Builder builder(String proxyType, String socksProxy, long socksVersion) {
    return new Builder(proxyType, socksProxy, socksVersion);
  }

  private static final Set<String> DEFINED_FIELDS =
      Set.of("proxyType", "httpProxy", "sslProxy", "socksProxy", "socksVersion", "noProxy");

  public static final class Builder {
    private final String proxyType;

    private final String socksProxy;

    private final long socksVersion;

    private String httpProxy;

    private String sslProxy;

    private List<String> noProxy;

    private final java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();

    private Builder(String proxyType, String socksProxy, long socksVersion) {
      this.proxyType = proxyType;
      this.socksProxy = socksProxy;
      this.socksVersion = socksVersion;
    }

    public Builder setHttpProxy(String httpProxy) {
      this.httpProxy = httpProxy;
      return this;
    }

    public Builder setSslProxy(String sslProxy) {
      this.sslProxy = sslProxy;
      return this;
    }

    /**
     * The list is stored as given; the copy is made by the constructor during build.
     */
    public Builder setNoProxy(List<String> noProxy) {
      this.noProxy = noProxy;
      return this;
    }

    public Builder addExtension(String key, Object value) {
      if (DEFINED_FIELDS.contains(key)) {
        throw new BiDiException("Cannot add an extension for a declared field: " + key);
      }
      extensions.put(key, value);
      return this;
    }

    /**
     * Optional values that were never set are still null here and become empty Optionals.
     */
    public ManualProxyConfiguration build() {
      return new ManualProxyConfiguration(
          proxyType,
          Optional.ofNullable(httpProxy),
          Optional.ofNullable(sslProxy),
          socksProxy,
          socksVersion,
          Optional.ofNullable(noProxy),
          extensions);
    }
  }

  private static ManualProxyConfiguration fromJson(Map<String, Object> map) {
    Json converter = ConverterFunctions.JSON;
    String proxyType;
    Optional<String> httpProxy;
    Optional<String> sslProxy;
    String socksProxy;
    Long socksVersion;
    Optional<List<String>> noProxy;
    // Presence is required only for the three mandatory keys; the optional ones may be absent, and
    // map.get then returns null.
    if (!map.containsKey("proxyType")) {
      throw new JsonException("Missing JSON value for ManualProxyConfiguration.proxyType");
    }
    if (!map.containsKey("socksProxy")) {
      throw new JsonException("Missing JSON value for ManualProxyConfiguration.socksProxy");
    }
    if (!map.containsKey("socksVersion")) {
      throw new JsonException(
          "Missing JSON value for ManualProxyConfiguration.socksVersion");
    }
    proxyType =
        converter.toType(converter.toJson(map.get("proxyType")), new TypeToken<String>() {}.getType());
    httpProxy =
        converter.toType(
            converter.toJson(map.get("httpProxy")), new TypeToken<Optional<String>>() {}.getType());
    sslProxy =
        converter.toType(
            converter.toJson(map.get("sslProxy")), new TypeToken<Optional<String>>() {}.getType());
    socksProxy =
        converter.toType(
            converter.toJson(map.get("socksProxy")), new TypeToken<String>() {}.getType());
    // Read as a Long and unboxed into the constructor's long parameter at the return, where a null
    // value would throw NullPointerException; the 0 to 255 range is checked only inside the
    // constructor.
    socksVersion =
        converter.toType(
            converter.toJson(map.get("socksVersion")), new TypeToken<Long>() {}.getType());
    noProxy =
        converter.toType(
            converter.toJson(map.get("noProxy")),
            new TypeToken<Optional<List<String>>>() {}.getType());
    // Collects every key outside DEFINED_FIELDS, in input order, so that toMap can write it back.
    java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();
    for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }
    return new ManualProxyConfiguration(
        proxyType, httpProxy, sslProxy, socksProxy, socksVersion, noProxy, extensions);
  }
}
