/*
 * Holds an immutable snapshot of one installed extension as reported over BiDi: three required
 * strings, a manifest version, four flags, and an optional source URL and policy. All state is set
 * once by the package-private constructor, which validates it, and is only read through getters
 * afterwards, since there are no setters.
 */
package org.openqa.selenium.bidi.protocol.webextension;

import org.openqa.selenium.Beta;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Information about an installed extension.
 */
@Beta
@WarnOnUnknownFields
@org.jetbrains.annotations.ApiStatus.Internal
public class MozExtensionInfo {

  private final String id;
  private final String name;
  private final String version;
  private final long manifestVersion;
  private final boolean isActive;
  private final boolean isSystem;
  private final boolean hidden;
  private final boolean temporarilyInstalled;
  private final java.util.Optional<String> sourceURL;
  private final boolean sourceURLSet;
  private final java.util.Optional<MozExtensionPolicyInfo> policy;

  private final boolean policySet;

  MozExtensionInfo(
      String id,
      String name,
      String version,
      long manifestVersion,
      boolean isActive,
      boolean isSystem,
      boolean hidden,
      boolean temporarilyInstalled,
      java.util.Optional<String> sourceURL,
      java.util.Optional<MozExtensionPolicyInfo> policy) {
    // Each required string is checked for null before assignment, so a missing id, name or version
    // fails construction with a NullPointerException naming that field.
    this.id = java.util.Objects.requireNonNull(id, "id is required");

    this.name = java.util.Objects.requireNonNull(name, "name is required");

    this.version = java.util.Objects.requireNonNull(version, "version is required");

    // For example, a manifestVersion of -1 throws BiDiException with the value in its message,
    // while 0, 3 or the upper bound itself are accepted.
    if (manifestVersion < 0 || manifestVersion > 9007199254740991L) {
      throw new org.openqa.selenium.bidi.BiDiException(
          "manifestVersion must be >= 0 and <= 9007199254740991, got: " + manifestVersion);
    }
    this.manifestVersion = manifestVersion;

    this.isActive = isActive;

    this.isSystem = isSystem;

    this.hidden = hidden;

    this.temporarilyInstalled = temporarilyInstalled;

    // A null Optional is replaced by an empty one, so getSourceURL and getPolicy never return null
    // and callers only need isPresent.
    this.sourceURL = sourceURL != null ? sourceURL : java.util.Optional.empty();
    this.sourceURLSet = this.sourceURL.isPresent();

    this.policy = policy != null ? policy : java.util.Optional.empty();
    this.policySet = this.policy.isPresent();
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public long getManifestVersion() {
    return manifestVersion;
  }

  public boolean getIsActive() {
    return isActive;
  }

  public boolean getIsSystem() {
    return isSystem;
  }

  public boolean getHidden() {
    return hidden;
  }

  public boolean getTemporarilyInstalled() {
    return temporarilyInstalled;
  }

  public java.util.Optional<String> getSourceURL() {
    return sourceURL;
  }

  public java.util.Optional<MozExtensionPolicyInfo> getPolicy() {
    return policy;
  }
}
