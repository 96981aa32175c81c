/*
 * Holds the session capabilities reported back, built from a decoded JSON map by fromJson. Six
 * keys are required and cause a JsonException when absent; proxy, unhandledPromptBehavior and
 * webSocketUrl are optional and become empty Optionals when null. Every key not in DEFINED_FIELDS
 * is kept, in map order, as an extension, so capabilities without a field stay reachable through
 * getExtensions. The class has no builder and no toMap; it is only read through its getters.
 */
package org.openqa.selenium.bidi.protocol.session;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.ConverterFunctions;
import org.openqa.selenium.json.Json;
import org.openqa.selenium.json.JsonException;
import org.openqa.selenium.json.TypeToken;

@Beta
@ApiStatus.Internal
public class CapabilityResponse {
  private final boolean acceptInsecureCerts;

  private final String browserName;

  private final String browserVersion;

  private final String platformName;

  private final boolean setWindowRect;

  private final String userAgent;

  private final Optional<ProxyConfiguration> proxy;

  private final Optional<UserPromptHandler> unhandledPromptBehavior;

  private final Optional<String> webSocketUrl;

  private final java.util.Map<String, Object> extensions;

  /**
   * Package-private. Requires non-null values for the four string capabilities and turns a null
   * Optional into an empty one, so the Optional getters never return null. The extensions map is
   * copied, and a null map throws NullPointerException.
   */
  CapabilityResponse(
      boolean acceptInsecureCerts,
      String browserName,
      String browserVersion,
      String platformName,
      boolean setWindowRect,
      String userAgent,
      Optional<ProxyConfiguration> proxy,
      Optional<UserPromptHandler> unhandledPromptBehavior,
      Optional<String> webSocketUrl,
      java.util.Map<String, Object> extensions) {
    this.acceptInsecureCerts = acceptInsecureCerts;
    this.browserName = Objects.requireNonNull(browserName, "browserName is required");
    this.browserVersion = Objects.requireNonNull(browserVersion, "browserVersion is required");
    this.platformName = Objects.requireNonNull(platformName, "platformName is required");
    this.setWindowRect = setWindowRect;
    this.userAgent = Objects.requireNonNull(userAgent, "userAgent is required");
    this.proxy = proxy != null ? proxy : Optional.empty();
    this.unhandledPromptBehavior =
        unhandledPromptBehavior != null ? unhandledPromptBehavior : Optional.empty();
    this.webSocketUrl = webSocketUrl != null ? webSocketUrl : Optional.empty();
    this.extensions = new java.util.LinkedHashMap<>(extensions);
  }

  public boolean getAcceptInsecureCerts() {
    return acceptInsecureCerts;
  }

  public String getBrowserName() {
    return browserName;
  }

  public String getBrowserVersion() {
    return browserVersion;
  }

  public String getPlatformName() {
    return platformName;
  }

  public boolean getSetWindowRect() {
    return setWindowRect;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public Optional<ProxyConfiguration> getProxy() {
    return proxy;
  }

  public Optional<UserPromptHandler> getUnhandledPromptBehavior() {
    return unhandledPromptBehavior;
  }

  public Optional<String> getWebSocketUrl() {
    return webSocketUrl;
  }

  public java.util.Map<String, Object> getExtensions() {
    // A read-only view over the copy made in the constructor, which is never changed afterwards.
    return java.util.Collections.unmodifiableMap(extensions);
  }

  /**
   * The keys read as declared capabilities; fromJson keeps every other key as an extension.
   */
  private static final Set<String> DEFINED_FIELDS =
      Set.of(
          "acceptInsecureCerts",
          "browserName",
          "browserVersion",
          "platformName",
          "setWindowRect",
          "userAgent",
          "proxy",
          "unhandledPromptBehavior",
          "webSocketUrl");

  private static CapabilityResponse fromJson(Map<String, Object> map) {
    Json converter = ConverterFunctions.JSON;
    Boolean acceptInsecureCerts;
    String browserName;
    String browserVersion;
    String platformName;
    Boolean setWindowRect;
    String userAgent;
    Optional<ProxyConfiguration> proxy;
    Optional<UserPromptHandler> unhandledPromptBehavior;
    Optional<String> webSocketUrl;
    // All six presence checks run before any value is converted, so a map without browserName
    // fails here without touching the converter. Only presence is checked: a key that is present
    // with a null value passes and is judged later.
    if (!map.containsKey("acceptInsecureCerts")) {
      throw new JsonException(
          "Missing JSON value for CapabilityResponse.acceptInsecureCerts");
    }
    if (!map.containsKey("browserName")) {
      throw new JsonException(
          "Missing JSON value for CapabilityResponse.browserName");
    }
    if (!map.containsKey("browserVersion")) {
      throw new JsonException(
          "Missing JSON value for CapabilityResponse.browserVersion");
    }
    if (!map.containsKey("platformName")) {
      throw new JsonException(
          "Missing JSON value for CapabilityResponse.platformName");
    }
    if (!map.containsKey("setWindowRect")) {
      throw new JsonException(
          "Missing JSON value for CapabilityResponse.setWindowRect");
    }
    if (!map.containsKey("userAgent")) {
      throw new JsonException(
          "Missing JSON value for CapabilityResponse.userAgent");
    }
    // Each value is written back to JSON text and read again as the declared type, so the rules of
    // the shared converter decide which inputs are accepted.
    acceptInsecureCerts =
        converter.toType(
            converter.toJson(map.get("acceptInsecureCerts")), new TypeToken<Boolean>() {}.getType());
    browserName =
        converter.toType(
            converter.toJson(map.get("browserName")), new TypeToken<String>() {}.getType());
    browserVersion =
        converter.toType(
            converter.toJson(map.get("browserVersion")), new TypeToken<String>() {}.getType());
    platformName =
        converter.toType(
            converter.toJson(map.get("platformName")), new TypeToken<String>() {}.getType());
    setWindowRect =
        converter.toType(
            converter.toJson(map.get("setWindowRect")), new TypeToken<Boolean>() {}.getType());
    userAgent =
        converter.toType(
            converter.toJson(map.get("userAgent")), new TypeToken<String>() {}.getType());
    // The optional keys get no presence check, and map.get returns null for a missing key. If the
    // converter yields null, the constructor replaces it with Optional.empty().
    proxy =
        converter.toType(
            converter.toJson(map.get("proxy")),
            new TypeToken<Optional<ProxyConfiguration>>() {}.getType());
    unhandledPromptBehavior =
        converter.toType(
            converter.toJson(map.get("unhandledPromptBehavior")),
            new TypeToken<Optional<UserPromptHandler>>() {}.getType());
    webSocketUrl =
        converter.toType(
            converter.toJson(map.get("webSocketUrl")), new TypeToken<Optional<String>>() {}.getType());
    // Keeps the input order of the keys that are not declared capabilities.
    java.util.Map<String, Object> extensions = new java.util.LinkedHashMap<>();
    for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }
    // acceptInsecureCerts and setWindowRect are unboxed here, so a null Boolean from the converter
    // throws NullPointerException. A null string is rejected by the constructor's requireNonNull
    // instead.
    return new CapabilityResponse(
        acceptInsecureCerts,
        browserName,
        browserVersion,
        platformName,
        setWindowRect,
        userAgent,
        proxy,
        unhandledPromptBehavior,
        webSocketUrl,
        extensions);
  }
}
