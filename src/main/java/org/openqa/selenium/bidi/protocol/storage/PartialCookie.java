/*
 * Models a cookie to be stored. Name, value and domain are fixed at construction and must be
 * non-null, while the other attributes are optional and can be changed through fluent setters,
 * where passing null clears the attribute. Expiry is range-checked in both the package-private
 * constructor and setExpiry. toMap always writes the three required keys first, then the optional
 * attributes that are present, then the extensions, whose keys addExtension keeps out of the
 * declared set.
 */
package org.openqa.selenium.bidi.protocol.storage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.protocol.network.BytesValue;
import org.openqa.selenium.bidi.protocol.network.SameSite;

/**
 * [BiDi PartialCookie] cookie with required name, value and domain and optional attributes.
 *
 * <p>CDDL:
 *
 * <pre>
 * storage.PartialCookie = (
 *   name: text,
 *   value: BytesValue,
 *   domain: text,
 *   ? path: text,
 *   ? httpOnly: bool,
 *   ? secure: bool,
 *   ? sameSite: network.SameSite,
 *   ? expiry: js-uint,
 *   *text => any
 * )
 * </pre>
 */
@Beta
@ApiStatus.Internal
public class PartialCookie {

  /**
   * Required and final: both constructors reject null here with a NullPointerException that names
   * the field.
   */
  private final String name;
  private final BytesValue value;
  private final String domain;

  /**
   * Never null after construction; an empty Optional means the attribute is left out of toMap.
   */
  private Optional<String> path;
  private Optional<Boolean> httpOnly;
  private Optional<Boolean> secure;
  private Optional<SameSite> sameSite;
  private Optional<Long> expiry;

  private final Map<String, Object> extensions = new LinkedHashMap<>();

  /**
   * Unlike CookieFilter's set, this one has no "size", so addExtension accepts "size" as an
   * extension key here.
   */
  private static final Set<String> DEFINED_FIELDS =
      Set.of("name", "value", "domain", "path", "httpOnly", "secure", "sameSite", "expiry");

  public PartialCookie(String name, BytesValue value, String domain) {
    this.name = Objects.requireNonNull(name, "name is required");
    this.value = Objects.requireNonNull(value, "value is required");
    this.domain = Objects.requireNonNull(domain, "domain is required");

    this.path = Optional.empty();
    this.httpOnly = Optional.empty();
    this.secure = Optional.empty();
    this.sameSite = Optional.empty();
    this.expiry = Optional.empty();
  }

  /**
   * The required fields are checked first, so a null name fails before expiry is validated. Null
   * Optional arguments become empty.
   */
  PartialCookie(
      String name,
      BytesValue value,
      String domain,
      Optional<String> path,
      Optional<Boolean> httpOnly,
      Optional<Boolean> secure,
      Optional<SameSite> sameSite,
      Optional<Long> expiry) {
    this.name = Objects.requireNonNull(name, "name is required");
    this.value = Objects.requireNonNull(value, "value is required");
    this.domain = Objects.requireNonNull(domain, "domain is required");

    this.path = path != null ? path : Optional.empty();
    this.httpOnly = httpOnly != null ? httpOnly : Optional.empty();
    this.secure = secure != null ? secure : Optional.empty();
    this.sameSite = sameSite != null ? sameSite : Optional.empty();
    // Accepts 0 through 9007199254740991 (2^53 - 1, the js-uint limit); anything outside that
    // range throws before the object can be used.
    if (expiry != null && expiry.isPresent()
        && (expiry.get() < 0 || expiry.get() > (1L << 53) - 1)) {
      throw new BiDiException(
          "expiry must be >= 0 and <= " + ((1L << 53) - 1) + ", got: " + expiry.get());
    }
    this.expiry = expiry != null ? expiry : Optional.empty();
  }

  public PartialCookie setPath(String path) {
    this.path = Optional.ofNullable(path);
    return this;
  }

  public PartialCookie setHttpOnly(Boolean httpOnly) {
    this.httpOnly = Optional.ofNullable(httpOnly);
    return this;
  }

  public PartialCookie setSecure(Boolean secure) {
    this.secure = Optional.ofNullable(secure);
    return this;
  }

  public PartialCookie setSameSite(SameSite sameSite) {
    this.sameSite = Optional.ofNullable(sameSite);
    return this;
  }

  /**
   * A null argument clears the expiry. A value out of range throws and leaves the current expiry
   * unchanged.
   */
  public PartialCookie setExpiry(Long expiry) {
    if (expiry != null && (expiry < 0 || expiry > (1L << 53) - 1)) {
      throw new BiDiException(
          "expiry must be >= 0 and <= " + ((1L << 53) - 1) + ", got: " + expiry);
    }
    this.expiry = Optional.ofNullable(expiry);
    return this;
  }

  /**
   * Adding a key that is already present replaces its value in its original position; null values
   * are stored and emitted as they are.
   */
  public PartialCookie addExtension(String key, Object value) {
    if (DEFINED_FIELDS.contains(key)) {
      throw new BiDiException("Cannot add an extension for a declared field: " + key);
    }
    extensions.put(key, value);
    return this;
  }

  public String getName() {
    return name;
  }

  public BytesValue getValue() {
    return value;
  }

  public String getDomain() {
    return domain;
  }

  public Optional<String> getPath() {
    return path;
  }

  public Optional<Boolean> getHttpOnly() {
    return httpOnly;
  }

  public Optional<Boolean> getSecure() {
    return secure;
  }

  public Optional<SameSite> getSameSite() {
    return sameSite;
  }

  public Optional<Long> getExpiry() {
    return expiry;
  }

  public Map<String, Object> getExtensions() {
    return Collections.unmodifiableMap(extensions);
  }

  /**
   * For example, a cookie with name "sid", domain "example.com" and only secure set to true yields
   * name, value, domain and secure, in that order.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("name", name);
    map.put("value", value.toMap());
    map.put("domain", domain);
    path.ifPresent(v -> map.put("path", v));
    httpOnly.ifPresent(v -> map.put("httpOnly", v));
    secure.ifPresent(v -> map.put("secure", v));
    sameSite.ifPresent(v -> map.put("sameSite", v.toWireValue()));
    expiry.ifPresent(v -> map.put("expiry", v));
    // Because addExtension bars declared keys, extensions cannot overwrite the required fields
    // written above.
    extensions.forEach(map::put);
    return Collections.unmodifiableMap(map);
  }
}
