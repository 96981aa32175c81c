/*
 * Holds the properties of a node as read-only values. The constructor checks the two numeric
 * fields against the same inclusive range used for line numbers, turns each null Optional into an
 * empty one, and copies the attribute map and child list into unmodifiable collections, so callers
 * cannot change state through the getters. The nested Mode enum maps its constants to and from the
 * lowercase strings "open" and "closed".
 */
package org.openqa.selenium.bidi.protocol.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Details of a node object.
 */
@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class NodeProperties {

  private final long nodeType;
  private final long childNodeCount;
  private final Optional<Map<String, String>> attributes;
  private final Optional<List<NodeRemoteValue>> children;
  private final Optional<String> localName;
  private final Optional<Mode> mode;
  private final Optional<String> namespaceURI;
  private final Optional<String> nodeValue;
  private final Optional<NodeRemoteValue> shadowRoot;
  private final boolean shadowRootSet;

  /**
   * Package-private, so instances are created from within this package; a null Optional for any
   * optional argument is treated the same as Optional.empty().
   */
  NodeProperties(
      long nodeType, long childNodeCount,
      Optional<Map<String, String>> attributes,
      Optional<List<NodeRemoteValue>> children,
      Optional<String> localName, Optional<Mode> mode,
      Optional<String> namespaceURI,
      Optional<String> nodeValue,
      Optional<NodeRemoteValue> shadowRoot
  ) {
    if (nodeType < 0 || nodeType > 9_007_199_254_740_991L) {
      throw new BiDiException(
          "nodeType must be >= 0 and <= 9007199254740991, got: " + nodeType);
    }
    this.nodeType = nodeType;
    if (childNodeCount < 0 || childNodeCount > 9_007_199_254_740_991L) {
      throw new BiDiException(
          "childNodeCount must be >= 0 and <= 9007199254740991, got: " + childNodeCount);
    }
    this.childNodeCount = childNodeCount;

    // Null is replaced before map() is called on the next line, because calling map on a null
    // reference would throw.
    attributes = attributes != null ? attributes : Optional.empty();
    this.attributes = attributes.map(v -> Collections.unmodifiableMap(new LinkedHashMap<>(v)));
    children = children != null ? children : Optional.empty();
    this.children = children.map(v -> Collections.unmodifiableList(new ArrayList<>(v)));
    this.localName = localName != null ? localName : Optional.empty();
    this.mode = mode != null ? mode : Optional.empty();
    this.namespaceURI = namespaceURI != null ? namespaceURI : Optional.empty();
    this.nodeValue = nodeValue != null ? nodeValue : Optional.empty();
    this.shadowRoot = shadowRoot != null ? shadowRoot : Optional.empty();
    // shadowRootSet is true exactly when a shadow root was supplied.
    this.shadowRootSet = this.shadowRoot.isPresent();
  }

  public long getNodeType() {
    return nodeType;
  }

  public long getChildNodeCount() {
    return childNodeCount;
  }

  public Optional<Map<String, String>> getAttributes() {
    return attributes;
  }

  public Optional<List<NodeRemoteValue>> getChildren() {
    return children;
  }

  public Optional<String> getLocalName() {
    return localName;
  }

  public Optional<Mode> getMode() {
    return mode;
  }

  public Optional<String> getNamespaceURI() {
    return namespaceURI;
  }

  public Optional<String> getNodeValue() {
    return nodeValue;
  }

  public Optional<NodeRemoteValue> getShadowRoot() {
    return shadowRoot;
  }

  public enum Mode {
    OPEN("open"),
    CLOSED("closed");

    private final String value;

    Mode(String value) {
      this.value = value;
    }

    /**
     * Matching is exact and case-sensitive: "closed" gives CLOSED, while "Closed" or null runs
     * past the loop and throws BiDiException naming the input.
     */
    public static Mode fromJson(String s) {
      for (Mode e : Mode.values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Mode value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }
}
