/*
 * Wraps the list of installed extensions returned by a list request in an immutable value.
 */
package org.openqa.selenium.bidi.protocol.webextension;

import org.openqa.selenium.Beta;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Result of listing installed extensions.
 */
@Beta
@WarnOnUnknownFields
@org.jetbrains.annotations.ApiStatus.Internal
public class MozListExtensionsResult {

  private final java.util.List<MozExtensionInfo> extensions;

  public MozListExtensionsResult(java.util.List<MozExtensionInfo> extensions) {
    // A null list fails construction; otherwise it is copied and wrapped, so later caller edits do
    // not leak in and the list from getExtensions cannot be modified.
    this.extensions = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(java.util.Objects.requireNonNull(extensions, "extensions is required")));
  }

  public java.util.List<MozExtensionInfo> getExtensions() {
    return extensions;
  }
}
