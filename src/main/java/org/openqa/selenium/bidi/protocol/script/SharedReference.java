/*
 * Represents a reference to a remote shared object as a sharedId, an optional handle and any extra
 * keys. Instances are built with the Builder, which rejects extension keys that clash with the two
 * declared fields, or read from a JSON map by fromJson, which moves every undeclared key into the
 * extensions. toMap writes sharedId, then handle when present, then the extensions, producing the
 * map that is sent.
 */
package org.openqa.selenium.bidi.protocol.script;

import java.util.Collections;
import java.util.LinkedHashMap;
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

/**
 * A reference to a shared object owned by the remote end.
 */

@Beta
@ApiStatus.Internal
public class SharedReference implements RemoteReference {

  private final String sharedId;
  private final Optional<String> handle;

  private final Map<String, Object> extensions;
  /**
   * Keys that are declared fields; addExtension and fromJson both use this set to keep them out of
   * the extensions map.
   */
  private static final Set<String> DEFINED_FIELDS = Set.of("sharedId", "handle");

  SharedReference(
      String sharedId, Optional<String> handle, Map<String, Object> extensions
  ) {
    this.sharedId = Objects.requireNonNull(sharedId, "sharedId is required");
    this.handle = handle != null ? handle : Optional.empty();
    // Copying the map means later additions to the builder's map do not reach an instance that has
    // already been built.
    this.extensions = new LinkedHashMap<>(extensions);
  }

  public String getSharedId() {
    return sharedId;
  }

  public Optional<String> getHandle() {
    return handle;
  }

  public Map<String, Object> getExtensions() {
    return Collections.unmodifiableMap(extensions);
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = new java.util.LinkedHashMap<>();
    map.put("sharedId", sharedId);
    handle.ifPresent(v -> map.put("handle", v));
    // The builder and fromJson keep declared keys out of extensions, so these entries are added
    // after sharedId and handle without replacing them.
    extensions.forEach(map::put);
    return Collections.unmodifiableMap(map);
  }

  public static Builder builder(String sharedId) {
    return new Builder(sharedId);
  }

  public static final class Builder {
    private final String sharedId;
    private String handle;
    private final Map<String, Object> extensions = new LinkedHashMap<>();

    private Builder(String sharedId) {
      this.sharedId = sharedId;
    }

    public Builder setHandle(String handle) {
      this.handle = handle;
      return this;
    }

    public Builder addExtension(String key, Object value) {
      if (DEFINED_FIELDS.contains(key)) {
        throw new BiDiException("Cannot add an extension for a declared field: " + key);
      }
      this.extensions.put(key, value);
      return this;
    }

    /**
     * A null sharedId passed to builder(...) is caught only here, when the constructor's
     * requireNonNull throws NullPointerException.
     */
    public SharedReference build() {
      return new SharedReference(
          this.sharedId, Optional.ofNullable(this.handle),
          this.extensions
      );
    }
  }

  private static SharedReference fromJson(Map<String, Object> map) {
    Json json = ConverterFunctions.JSON;

    if (!map.containsKey("sharedId")) {
      throw new JsonException("Missing JSON value for SharedReference.sharedId");
    }
    // Each value is written to JSON and read back through the shared Json instance to convert it
    // to the requested type.
    String sharedId = json.toType(json.toJson(map.get("sharedId")), new TypeToken<String>() {
    }.getType());

    Optional<String> handle = json.toType(
        json.toJson(map.get("handle")),
        new TypeToken<Optional<String>>() {
        }.getType()
    );

    final Map<String, Object> extensions = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (!DEFINED_FIELDS.contains(entry.getKey())) {
        extensions.put(entry.getKey(), entry.getValue());
      }
    }

    return new SharedReference(sharedId, handle, extensions);
  }
}
