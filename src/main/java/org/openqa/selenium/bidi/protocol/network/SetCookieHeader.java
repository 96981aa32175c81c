/*
 * Describes one set-cookie header as a required name and byte value plus seven optional
 * attributes, and converts it to the map that ProvideResponseParameters.toMap nests under cookies.
 * An instance starts either from the public constructor with only name and value, then chained
 * setters, or from the package-private constructor with everything at once, which treats null
 * Optionals as empty. maxAge is the only checked attribute, and unlike the other bounded numbers
 * in this package it may be negative, down to -9007199254740991. toMap emits keys only for
 * attributes that are present.
 */
package org.openqa.selenium.bidi.protocol.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

/** An object representing an HTTP set-cookie header. */
@Beta
@ApiStatus.Internal
public class SetCookieHeader {
  /**
   * name and value are final and non-null, while each optional field holds an Optional that is
   * never null, which toMap relies on.
   */
  private final String name;
  private final BytesValue value;
  private Optional<String> domain;
  private Optional<Boolean> httpOnly;
  private Optional<String> expiry;
  private Optional<Long> maxAge;
  private Optional<String> path;
  private Optional<SameSite> sameSite;
  private Optional<Boolean> secure;

  /** Creates instance with all required fields. */
  public SetCookieHeader(String name, BytesValue value) {
    this.name = Objects.requireNonNull(name, "name is required");
    this.value = Objects.requireNonNull(value, "value is required");
    this.domain = Optional.empty();
    this.httpOnly = Optional.empty();
    this.expiry = Optional.empty();
    this.maxAge = Optional.empty();
    this.path = Optional.empty();
    this.sameSite = Optional.empty();
    this.secure = Optional.empty();
  }

  /**
   * Null Optionals are accepted for all seven attributes and stored as empty, and only name and
   * value are required.
   */
  SetCookieHeader(
      String name,
      BytesValue value,
      Optional<String> domain,
      Optional<Boolean> httpOnly,
      Optional<String> expiry,
      Optional<Long> maxAge,
      Optional<String> path,
      Optional<SameSite> sameSite,
      Optional<Boolean> secure) {
    this.name = Objects.requireNonNull(name, "name is required");
    this.value = Objects.requireNonNull(value, "value is required");
    this.domain = domain != null ? domain : Optional.empty();
    this.httpOnly = httpOnly != null ? httpOnly : Optional.empty();
    this.expiry = expiry != null ? expiry : Optional.empty();
    // A present maxAge is checked against a symmetric range, so -1 and 9007199254740991 pass while
    // -9007199254740992 throws BiDiException.
    if (maxAge != null && maxAge.isPresent()) {
      if (maxAge.get() < -9007199254740991L || maxAge.get() > 9007199254740991L) {
        throw new BiDiException(
            "maxAge must be >= -9007199254740991 and <= 9007199254740991, got: " + maxAge.get());
      }
    }
    this.maxAge = maxAge != null ? maxAge : Optional.empty();
    this.path = path != null ? path : Optional.empty();
    this.sameSite = sameSite != null ? sameSite : Optional.empty();
    this.secure = secure != null ? secure : Optional.empty();
  }

  /**
   * Each setter replaces the attribute, treats null as clearing it, and returns this for chaining.
   */
  public SetCookieHeader setDomain(String domain) {
    this.domain = Optional.ofNullable(domain);
    return this;
  }

  public SetCookieHeader setHttpOnly(Boolean httpOnly) {
    this.httpOnly = Optional.ofNullable(httpOnly);
    return this;
  }

  public SetCookieHeader setExpiry(String expiry) {
    this.expiry = Optional.ofNullable(expiry);
    return this;
  }

  /**
   * An out-of-range value throws before assignment, so the previous maxAge stays in place, and
   * null clears it.
   */
  public SetCookieHeader setMaxAge(Long maxAge) {
    if (maxAge != null) {
      if (maxAge < -9007199254740991L || maxAge > 9007199254740991L) {
        throw new BiDiException(
            "maxAge must be >= -9007199254740991 and <= 9007199254740991, got: " + maxAge);
      }
    }
    this.maxAge = Optional.ofNullable(maxAge);
    return this;
  }

  public SetCookieHeader setPath(String path) {
    this.path = Optional.ofNullable(path);
    return this;
  }

  public SetCookieHeader setSameSite(SameSite sameSite) {
    this.sameSite = Optional.ofNullable(sameSite);
    return this;
  }

  public SetCookieHeader setSecure(Boolean secure) {
    this.secure = Optional.ofNullable(secure);
    return this;
  }

  public String getName() {
    return name;
  }

  public BytesValue getValue() {
    return value;
  }

  public Optional<String> getDomain() {
    return domain;
  }

  public Optional<Boolean> getHttpOnly() {
    return httpOnly;
  }

  public Optional<String> getExpiry() {
    return expiry;
  }

  public Optional<Long> getMaxAge() {
    return maxAge;
  }

  public Optional<String> getPath() {
    return path;
  }

  public Optional<SameSite> getSameSite() {
    return sameSite;
  }

  public Optional<Boolean> getSecure() {
    return secure;
  }

  /** Returns a map representation of this object for the BiDi wire protocol. */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("name", this.name);
    // value is converted with its own toMap, so the result nests a map under value instead of the
    // BytesValue object.
    map.put("value", this.value.toMap());
    this.domain.ifPresent(
        v -> {
          map.put("domain", v);
        });
    this.httpOnly.ifPresent(
        v -> {
          map.put("httpOnly", v);
        });
    this.expiry.ifPresent(
        v -> {
          map.put("expiry", v);
        });
    this.maxAge.ifPresent(
        v -> {
          map.put("maxAge", v);
        });
    this.path.ifPresent(
        v -> {
          map.put("path", v);
        });
    this.sameSite.ifPresent(
        v -> {
          // sameSite goes through toWireValue, so the map holds the value SameSite defines for the
          // wire rather than the enum constant.
          map.put("sameSite", v.toWireValue());
        });
    this.secure.ifPresent(
        v -> {
          map.put("secure", v);
        });
    // The map keeps insertion order, with name and value first, and is returned unmodifiable.
    return Collections.unmodifiableMap(map);
  }
}
