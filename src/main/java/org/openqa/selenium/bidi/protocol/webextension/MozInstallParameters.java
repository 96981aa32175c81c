/*
 * Builds the parameters of an extension install request: required extension data plus two optional
 * flags. Callers construct it with the extension data, optionally chain the setters, then call
 * toMap to get the wire form. fromJson reads the same key names back, so both directions must stay
 * in step.
 */
package org.openqa.selenium.bidi.protocol.webextension;

import org.openqa.selenium.Beta;

@Beta
@org.jetbrains.annotations.ApiStatus.Internal
public class MozInstallParameters {

  private final ExtensionData extensionData;
  /**
   * These two fields are not final because the setters below replace them in place on this same
   * instance.
   */
  private java.util.Optional<Boolean> allowPrivateBrowsing;
  private java.util.Optional<Boolean> permanent;

  public MozInstallParameters(ExtensionData extensionData) {
    this.extensionData = java.util.Objects.requireNonNull(extensionData, "extensionData is required");
    this.allowPrivateBrowsing = java.util.Optional.empty();
    this.permanent = java.util.Optional.empty();
  }

  MozInstallParameters(ExtensionData extensionData,
  java.util.Optional<Boolean> allowPrivateBrowsing,
  java.util.Optional<Boolean> permanent) {
    this.extensionData = java.util.Objects.requireNonNull(extensionData, "extensionData is required");
    this.allowPrivateBrowsing = allowPrivateBrowsing != null ? allowPrivateBrowsing : java.util.Optional.empty();
    this.permanent = permanent != null ? permanent : java.util.Optional.empty();
  }

  public MozInstallParameters setAllowPrivateBrowsing(Boolean allowPrivateBrowsing) {
    // Passing null clears the flag to empty, which drops its key from toMap, and returning this
    // allows chaining such as setAllowPrivateBrowsing(true).setPermanent(false).
    this.allowPrivateBrowsing = java.util.Optional.ofNullable(allowPrivateBrowsing);
    return this;
  }

  public MozInstallParameters setPermanent(Boolean permanent) {
    this.permanent = java.util.Optional.ofNullable(permanent);
    return this;
  }

  public ExtensionData getExtensionData() {
    return extensionData;
  }

  public java.util.Optional<Boolean> getAllowPrivateBrowsing() {
    return allowPrivateBrowsing;
  }

  public java.util.Optional<Boolean> getPermanent() {
    return permanent;
  }

  public java.util.Map<String, Object> toMap() {
    java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
    map.put("extensionData", this.extensionData.toMap());
    // Absent flags are omitted rather than written as null; with only permanent set to true the
    // map holds extensionData then moz:permanent, in insertion order, and the returned view cannot
    // be modified.
    this.allowPrivateBrowsing.ifPresent(v -> map.put("moz:allowPrivateBrowsing", v));
    this.permanent.ifPresent(v -> map.put("moz:permanent", v));
    return java.util.Collections.unmodifiableMap(map);
  }

  private static MozInstallParameters fromJson(java.util.Map<String, Object> map) {
    var json = org.openqa.selenium.bidi.ConverterFunctions.JSON;
    if (!map.containsKey("extensionData")) {
      throw new org.openqa.selenium.json.JsonException("Missing JSON value for MozInstallParameters.extensionData");
    }
    // Each value is written back to JSON text and parsed into its target type; a missing optional
    // key makes map.get return null, and if that converts to null the constructor turns it into an
    // empty Optional.
    ExtensionData extensionData = json.toType(json.toJson(map.get("extensionData")), new org.openqa.selenium.json.TypeToken<ExtensionData>() {}.getType());
    java.util.Optional<Boolean> allowPrivateBrowsing = json.toType(json.toJson(map.get("moz:allowPrivateBrowsing")), new org.openqa.selenium.json.TypeToken<java.util.Optional<Boolean>>() {}.getType());
    java.util.Optional<Boolean> permanent = json.toType(json.toJson(map.get("moz:permanent")), new org.openqa.selenium.json.TypeToken<java.util.Optional<Boolean>>() {}.getType());
    return new MozInstallParameters(extensionData, allowPrivateBrowsing, permanent);
  }
}
