/*
 * Holds one browsing context as a node in a tree: its identifiers, URL, optional parent, optional
 * moz-prefixed name and scope, and a nested list of child contexts of the same type. fromJson
 * turns a decoded JSON map into an instance, and the constructor then enforces the non-null
 * fields. Instances are immutable once built, and callers read them only through the getters. The
 * children field is a list of Info, so decoding one map rebuilds the whole subtree beneath it.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.ConverterFunctions;
import org.openqa.selenium.json.Json;
import org.openqa.selenium.json.JsonException;
import org.openqa.selenium.json.TypeToken;
import org.openqa.selenium.json.UnknownFieldsWarning;

@Beta
@ApiStatus.Internal
public class Info {
    /**
     * May be null, since the constructor accepts a null list; when present, each element is a full
     * Info with its own children.
     */
    private final List<Info> children;
    private final String clientWindow;
    private final String context;
    private final String originalOpener;
    private final String url;
    private final String userContext;
    private final Optional<String> parent;
    /**
     * Fixed at construction to true exactly when parent holds a value.
     */
    private final boolean parentSet;
    private final Optional<String> mozName;
    private final Optional<MozScope> mozScope;

    /**
     * clientWindow, context, url and userContext must be non-null, or requireNonNull throws
     * NullPointerException with the given message. children and originalOpener may be null. A null
     * Optional argument is stored as Optional.empty(), so the Optional getters never return null.
     */
    Info(
      @Nullable List<Info> children,
      String clientWindow,
      String context,
      @Nullable String originalOpener,
      String url,
      String userContext,
      Optional<String> parent,
      Optional<String> mozName,
      Optional<MozScope> mozScope
    ) {
        this.children = children;
        this.clientWindow = Objects.requireNonNull(clientWindow, "clientWindow is required");
        this.context = Objects.requireNonNull(context, "context is required");
        this.originalOpener = originalOpener;
        this.url = Objects.requireNonNull(url, "url is required");
        this.userContext = Objects.requireNonNull(userContext, "userContext is required");
        this.parent = parent != null ? parent : Optional.empty();
        this.parentSet = this.parent.isPresent();
        this.mozName = mozName != null ? mozName : Optional.empty();
        this.mozScope = mozScope != null ? mozScope : Optional.empty();
    }

    /**
     * Returns the stored list itself, or null when none was given.
     */
    public List<Info> getChildren() {
        return children;
    }

    public String getClientWindow() {
        return clientWindow;
    }

    public String getContext() {
        return context;
    }

    /**
     * May return null, because the constructor does not check originalOpener.
     */
    public String getOriginalOpener() {
        return originalOpener;
    }

    public String getUrl() {
        return url;
    }

    public String getUserContext() {
        return userContext;
    }

    public Optional<String> getParent() {
        return parent;
    }

    public Optional<String> getMozName() {
        return mozName;
    }

    public Optional<MozScope> getMozScope() {
        return mozScope;
    }

    /**
     * Only checks that each required key is present, then converts every raw value to its target
     * type and passes them to the constructor. For example, a "children" value holding a list of
     * maps becomes a List<Info>. Any other checks come from the constructor.
     */
    private static Info fromJson(Map<String, Object> json) {
        final Json jsonHelper = ConverterFunctions.JSON;
        // A key mapped to JSON null still passes these checks. If that null reaches a required
        // String, the constructor's requireNonNull throws instead of these JsonExceptions.
        if (!json.containsKey("children")) {
            throw new JsonException("Missing JSON value for Info.children");
        }
        if (!json.containsKey("clientWindow")) {
            throw new JsonException("Missing JSON value for Info.clientWindow");
        }
        if (!json.containsKey("context")) {
            throw new JsonException("Missing JSON value for Info.context");
        }
        if (!json.containsKey("originalOpener")) {
            throw new JsonException("Missing JSON value for Info.originalOpener");
        }
        if (!json.containsKey("url")) {
            throw new JsonException("Missing JSON value for Info.url");
        }
        if (!json.containsKey("userContext")) {
            throw new JsonException("Missing JSON value for Info.userContext");
        }
        // Each raw value is written back to JSON text and read again as the target type, which
        // turns nested maps and lists into typed objects. For children, this nests the decoding
        // down the whole tree.
        List<Info> children = jsonHelper.toType(jsonHelper.toJson(json.get("children")), new TypeToken<List<Info>>() {}.getType());
        String clientWindow = jsonHelper.toType(jsonHelper.toJson(json.get("clientWindow")), new TypeToken<String>() {}.getType());
        String context = jsonHelper.toType(jsonHelper.toJson(json.get("context")), new TypeToken<String>() {}.getType());
        String originalOpener = jsonHelper.toType(jsonHelper.toJson(json.get("originalOpener")), new TypeToken<String>() {}.getType());
        String url = jsonHelper.toType(jsonHelper.toJson(json.get("url")), new TypeToken<String>() {}.getType());
        String userContext = jsonHelper.toType(jsonHelper.toJson(json.get("userContext")), new TypeToken<String>() {}.getType());
        // parent, moz:name and moz:scope are not checked for presence, so a missing key reaches
        // toJson as null.
        Optional<String> parent = jsonHelper.toType(jsonHelper.toJson(json.get("parent")), new TypeToken<Optional<String>>() {}.getType());
        Optional<String> mozName = jsonHelper.toType(jsonHelper.toJson(json.get("moz:name")), new TypeToken<Optional<String>>() {}.getType());
        Optional<MozScope> mozScope = jsonHelper.toType(jsonHelper.toJson(json.get("moz:scope")), new TypeToken<Optional<MozScope>>() {}.getType());
        // Runs only after every conversion has succeeded, so a conversion error is thrown before
        // any unknown-field warning. The set must list all nine keys read above, or valid keys
        // would be treated as unknown.
        UnknownFieldsWarning.warnOnUnknownFields(Info.class, Set.of("children", "clientWindow", "context", "originalOpener", "url", "userContext", "parent", "moz:name", "moz:scope"), json);
        return new Info(children, clientWindow, context, originalOpener, url, userContext, parent, mozName, mozScope);
    }
}
