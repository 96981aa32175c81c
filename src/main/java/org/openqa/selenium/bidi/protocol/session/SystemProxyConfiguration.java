package org.openqa.selenium.bidi.protocol.session;

import java.util.Collections;
import java.util.LinkedHashMap;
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

/**
 * [BiDi ProxyConfiguration] system-proxy variant.
 *
 * <p>CDDL:
 *
 * <pre>
 * session.SystemProxyConfiguration = (
 *   proxyType: "system",
 *   *text => any
 * )
 * </pre>
 *
 * <p>Additional (extension) configuration keys may be added via {@link Builder#addExtension}.
 */
@Beta
@ApiStatus.Internal
public class SystemProxyConfiguration implements ProxyConfiguration {

  private final String proxyType;
  private final Map<String, Object> extensions;

  private static final Set<String> DEFINED_FIELDS = Set.of("proxyType");

  SystemProxyConfiguration(String proxyType, Map<String, Object> extensions) {
    // A null proxyType fails this check first, so null is reported as a BiDiException rather than
    // the NullPointerException from requireNonNull below.
    if (!Objects.equals(proxyType, "system")) {
      throw new BiDiException("proxyType must be system, got: " + proxyType);
    }

    this.proxyType = Objects.requireNonNull(proxyType, "proxyType is required");
    // The map is copied, so later addExtension calls on the same builder do not change a
    // configuration that was already built. Insertion order is kept.
    this.extensions = new LinkedHashMap<>(extensions);
  }

  public String getProxyType() {
    return proxyType;
  }

  public Map<String, Object> getExtensions() {
    return Collections.unmodifiableMap(extensions);
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("proxyType", proxyType);
    // Extensions never contain "proxyType" because the builder rejects it and fromJson filters it
    // out. They therefore cannot overwrite it. They follow it in insertion order.
    extensions.forEach(map::put);
    return Collections.unmodifiableMap(map);
  }

  /**
   * Starts a new {@link Builder} for a {@link SystemProxyConfiguration}.
   *
   * @param proxyType proxy type, must be {@code "system"}
   * @return a new builder
   */
  public static Builder builder(String proxyType) {
    // No validation happens here. An invalid proxyType is reported only by build().
    return new Builder(proxyType);
  }

  /**
   * Builder for {@link SystemProxyConfiguration}.
   *
   * <p>The only declared field is {@code proxyType}, which is checked to be {@code "system"} when
   * the configuration is built.
   */
  public static final class Builder {

    private final String proxyType;
    private final Map<String, Object> extensions = new LinkedHashMap<>();

    private Builder(String proxyType) {
      this.proxyType = proxyType;
    }

    /**
     * Adds an extension key/value pair outside the declared wire fields.
     *
     * @param key extension key (must not collide with declared wire fields)
     * @param value extension value
     * @return this builder
     */
    public Builder addExtension(String key, Object value) {
      if (DEFINED_FIELDS.contains(key)) {
        throw new BiDiException("Cannot add an extension for a declared field: " + key);
      }
      // A repeated key replaces the earlier value but keeps its original position.
      extensions.put(key, value);
      return this;
    }

    /**
     * Builds the {@link SystemProxyConfiguration}.
     *
     * @return a new {@link SystemProxyConfiguration}
     */
    public SystemProxyConfiguration build() {
      // Each call yields an independent copy, so one builder may be built more than once.
      return new SystemProxyConfiguration(proxyType, extensions);
    }
  }

  // ------------------------------------------------------------------
  // Deserialization
  // ------------------------------------------------------------------

  private static SystemProxyConfiguration fromJson(Map<String, Object> map) {
    Json json = ConverterFunctions.JSON;

    String proxyType;
    if (map.containsKey("proxyType")) {
      // A present key whose value is null passes this branch and is rejected by the constructor as
      // not "system".
      proxyType =
          json.toType(json.toJson(map.get("proxyType")), new TypeToken<String>() {}.getType());
    } else {
      // An absent key raises JsonException. A present key with the wrong value raises
      // BiDiException from the constructor.
      throw new JsonException("Missing JSON value for SystemProxyConfiguration.proxyType");
    }

    // Every key except "proxyType" becomes an extension, in the input map's iteration order.
    Map<String, Object> extensions = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }

    return new SystemProxyConfiguration(proxyType, extensions);
  }
}
