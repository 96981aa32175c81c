/*
 * Holds a cookie filter whose attributes are all optional and turns it into an insertion-ordered
 * map for the wire. Each declared attribute sits in its own Optional. The no-arg constructor
 * starts them all empty, and the fluent setters replace them one at a time, with a null argument
 * clearing the attribute. The package-private constructor takes all nine at once and treats null
 * Optionals as empty. Size and expiry are range-checked both there and in their setters. toMap
 * emits only the attributes that are present, converts value and sameSite to their own wire forms,
 * and then appends the extensions.
 */
package org.openqa.selenium.bidi.protocol.storage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.protocol.network.BytesValue;
import org.openqa.selenium.bidi.protocol.network.SameSite;

/**
 * [BiDi CookieFilter] cookie filter.
 *
 * <p>CDDL:
 *
 * <pre>
 * storage.CookieFilter = (
 *   ? name: text,
 *   ? value: BytesValue,
 *   ? domain: text,
 *   ? path: text,
 *   ? size: js-uint,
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
public class CookieFilter {

  /**
   * None of these fields is ever null after construction; an empty Optional means the attribute is
   * left out of toMap.
   */
  private Optional<String> name;
  private Optional<BytesValue> value;
  private Optional<String> domain;
  private Optional<String> path;
  private Optional<Long> size;
  private Optional<Boolean> httpOnly;
  private Optional<Boolean> secure;
  private Optional<SameSite> sameSite;
  private Optional<Long> expiry;

  /**
   * Extra wire keys, kept in insertion order and written after the declared attributes in toMap.
   */
  private final Map<String, Object> extensions = new LinkedHashMap<>();

  /**
   * Keys that addExtension refuses, so an extension cannot overwrite a declared attribute in
   * toMap; this set must stay in step with the keys toMap writes.
   */
  private static final Set<String> DEFINED_FIELDS =
      Set.of(
          "name", "value", "domain", "path", "size",
          "httpOnly", "secure", "sameSite", "expiry");

  public CookieFilter() {
    this.name = Optional.empty();
    this.value = Optional.empty();
    this.domain = Optional.empty();
    this.path = Optional.empty();
    this.size = Optional.empty();
    this.httpOnly = Optional.empty();
    this.secure = Optional.empty();
    this.sameSite = Optional.empty();
    this.expiry = Optional.empty();
  }

  /**
   * A null Optional argument becomes empty rather than failing, and of all the arguments only size
   * and expiry are checked.
   */
  CookieFilter(
      Optional<String> name,
      Optional<BytesValue> value,
      Optional<String> domain,
      Optional<String> path,
      Optional<Long> size,
      Optional<Boolean> httpOnly,
      Optional<Boolean> secure,
      Optional<SameSite> sameSite,
      Optional<Long> expiry) {
    this.name = name != null ? name : Optional.empty();
    this.value = value != null ? value : Optional.empty();
    this.domain = domain != null ? domain : Optional.empty();
    this.path = path != null ? path : Optional.empty();
    // The upper bound 2^53 - 1 = 9007199254740991 is the largest integer a JavaScript number holds
    // exactly, which is the js-uint range. For example, 0 passes, while -1 or 2^53 throws before
    // the object can be used.
    if (size != null && size.isPresent()
        && (size.get() < 0 || size.get() > (1L << 53) - 1)) {
      throw new BiDiException(
          "size must be >= 0 and <= " + ((1L << 53) - 1) + ", got: " + size.get());
    }
    this.size = size != null ? size : Optional.empty();
    this.httpOnly = httpOnly != null ? httpOnly : Optional.empty();
    this.secure = secure != null ? secure : Optional.empty();
    this.sameSite = sameSite != null ? sameSite : Optional.empty();
    if (expiry != null && expiry.isPresent()
        && (expiry.get() < 0 || expiry.get() > (1L << 53) - 1)) {
      throw new BiDiException(
          "expiry must be >= 0 and <= " + ((1L << 53) - 1) + ", got: " + expiry.get());
    }
    this.expiry = expiry != null ? expiry : Optional.empty();
  }

  public CookieFilter setName(String name) {
    this.name = Optional.ofNullable(name);
    return this;
  }

  public CookieFilter setValue(BytesValue value) {
    this.value = Optional.ofNullable(value);
    return this;
  }

  public CookieFilter setDomain(String domain) {
    this.domain = Optional.ofNullable(domain);
    return this;
  }

  public CookieFilter setPath(String path) {
    this.path = Optional.ofNullable(path);
    return this;
  }

  /**
   * A null argument clears the size. Any other value must fall in the same range the constructor
   * enforces, and one outside it throws and leaves the current size unchanged.
   */
  public CookieFilter setSize(Long size) {
    if (size != null && (size < 0 || size > (1L << 53) - 1)) {
      throw new BiDiException(
          "size must be >= 0 and <= " + ((1L << 53) - 1) + ", got: " + size);
    }
    this.size = Optional.ofNullable(size);
    return this;
  }

  public CookieFilter setHttpOnly(Boolean httpOnly) {
    this.httpOnly = Optional.ofNullable(httpOnly);
    return this;
  }

  public CookieFilter setSecure(Boolean secure) {
    this.secure = Optional.ofNullable(secure);
    return this;
  }

  public CookieFilter setSameSite(SameSite sameSite) {
    this.sameSite = Optional.ofNullable(sameSite);
    return this;
  }

  /**
   * Same range and null handling as setSize.
   */
  public CookieFilter setExpiry(Long expiry) {
    if (expiry != null && (expiry < 0 || expiry > (1L << 53) - 1)) {
      throw new BiDiException(
          "expiry must be >= 0 and <= " + ((1L << 53) - 1) + ", got: " + expiry);
    }
    this.expiry = Optional.ofNullable(expiry);
    return this;
  }

  /**
   * Adding a key that is already present replaces its value but keeps its original position,
   * because extensions is a LinkedHashMap.
   */
  public CookieFilter addExtension(String key, Object value) {
    if (DEFINED_FIELDS.contains(key)) {
      throw new BiDiException("Cannot add an extension for a declared field: " + key);
    }
    extensions.put(key, value);
    return this;
  }

  public Optional<String> getName() {
    return name;
  }

  public Optional<BytesValue> getValue() {
    return value;
  }

  public Optional<String> getDomain() {
    return domain;
  }

  public Optional<String> getPath() {
    return path;
  }

  public Optional<Long> getSize() {
    return size;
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
   * A new map is built on each call, and the key order comes from these puts, not from the order
   * of the setter calls. For example, setSecure(true) followed by setName("sid") still yields
   * {name=sid, secure=true}.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    name.ifPresent(v -> map.put("name", v));
    value.ifPresent(v -> map.put("value", v.toMap()));
    domain.ifPresent(v -> map.put("domain", v));
    path.ifPresent(v -> map.put("path", v));
    size.ifPresent(v -> map.put("size", v));
    httpOnly.ifPresent(v -> map.put("httpOnly", v));
    secure.ifPresent(v -> map.put("secure", v));
    sameSite.ifPresent(v -> map.put("sameSite", v.toWireValue()));
    expiry.ifPresent(v -> map.put("expiry", v));
    // Extensions come last, and because addExtension bars declared keys they never replace a value
    // written above.
    extensions.forEach(map::put);
    return Collections.unmodifiableMap(map);
  }
}
