/*
 * Carries the policy details of an extension (the uuid, two URLs and a list of background scripts)
 * as an immutable value whose fields are all non-null after construction.
 */
package org.openqa.selenium.bidi.protocol.webextension;

import org.openqa.selenium.Beta;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Policy information for an extension.
 */
@Beta
@WarnOnUnknownFields
@org.jetbrains.annotations.ApiStatus.Internal
public class MozExtensionPolicyInfo {

  private final String uuid;
  private final String baseURL;
  private final String extensionURL;
  private final java.util.List<String> backgroundScripts;

  public MozExtensionPolicyInfo(String uuid,
  String baseURL,
  String extensionURL,
  java.util.List<String> backgroundScripts) {
    this.uuid = java.util.Objects.requireNonNull(uuid, "uuid is required");
    this.baseURL = java.util.Objects.requireNonNull(baseURL, "baseURL is required");
    this.extensionURL = java.util.Objects.requireNonNull(extensionURL, "extensionURL is required");
    // The list is copied before wrapping, so later changes to the caller's list do not show here,
    // and the getter's list throws UnsupportedOperationException on modification.
    this.backgroundScripts = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(java.util.Objects.requireNonNull(backgroundScripts, "backgroundScripts is required")));
  }

  public String getUuid() {
    return uuid;
  }

  public String getBaseURL() {
    return baseURL;
  }

  public String getExtensionURL() {
    return extensionURL;
  }

  public java.util.List<String> getBackgroundScripts() {
    return backgroundScripts;
  }
}
