/*
 * Collects optional parameters for a tree query: a maximum depth, a root identifier and a
 * MozScope. Callers set them through chained setters, and toMap serialises only the ones that are
 * present. fromJson reads the same three keys back through the package-private constructor, so
 * both directions share one set of key names and the maxDepth range check.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.ConverterFunctions;
import org.openqa.selenium.json.Json;
import org.openqa.selenium.json.TypeToken;

@Beta
@ApiStatus.Internal
public class MozGetTreeParameters {
    private Optional<Long> maxDepth;
    private Optional<String> root;
    private Optional<MozScope> scope;

    public MozGetTreeParameters() {
        this.maxDepth = Optional.empty();
        this.root = Optional.empty();
        this.scope = Optional.empty();
    }

    /**
     * A present maxDepth outside 0..9007199254740991 throws BiDiException. Null Optionals are
     * stored as empty, and root and scope are not checked.
     */
    MozGetTreeParameters(
      Optional<Long> maxDepth,
      Optional<String> root,
      Optional<MozScope> scope
    ) {
        if (maxDepth != null && maxDepth.isPresent() && (maxDepth.get() < 0 || maxDepth.get() > 9007199254740991L)) {
            throw new BiDiException("maxDepth must be >= 0 and <= 9007199254740991, got: " + maxDepth.get());
        }
        this.maxDepth = maxDepth != null ? maxDepth : Optional.empty();
        this.root = root != null ? root : Optional.empty();
        this.scope = scope != null ? scope : Optional.empty();
    }

    public MozGetTreeParameters setMaxDepth(Long maxDepth) {
        if (maxDepth != null && (maxDepth < 0 || maxDepth > 9007199254740991L)) {
            throw new BiDiException("maxDepth must be >= 0 and <= 9007199254740991, got: " + maxDepth);
        }
        this.maxDepth = Optional.ofNullable(maxDepth);
        return this;
    }

    /**
     * Null clears the root, so it is left out of toMap.
     */
    public MozGetTreeParameters setRoot(String root) {
        this.root = Optional.ofNullable(root);
        return this;
    }

    public MozGetTreeParameters setScope(MozScope scope) {
        this.scope = Optional.ofNullable(scope);
        return this;
    }

    public Optional<Long> getMaxDepth() {
        return maxDepth;
    }

    public Optional<String> getRoot() {
        return root;
    }

    public Optional<MozScope> getScope() {
        return scope;
    }

    /**
     * The scope is written under "moz:scope" rather than "scope", as its wire string from
     * MozScope.toWireValue. For example, maxDepth 2 with scope CONTENT gives {maxDepth=2,
     * moz:scope=content}.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        this.maxDepth.ifPresent(v -> map.put("maxDepth", v));
        this.root.ifPresent(v -> map.put("root", v));
        this.scope.ifPresent(v -> map.put("moz:scope", v.toWireValue()));
        return Collections.unmodifiableMap(map);
    }

    /**
     * No key is required. Each value is converted by writing it to JSON text and reading it back
     * as the target Optional type, and the constructor then re-checks the maxDepth range.
     */
    private static MozGetTreeParameters fromJson(Map<String, Object> json) {
        final Json jsonHelper = ConverterFunctions.JSON;
        Optional<Long> maxDepth = jsonHelper.toType(jsonHelper.toJson(json.get("maxDepth")), new TypeToken<Optional<Long>>() {}.getType());
        Optional<String> root = jsonHelper.toType(jsonHelper.toJson(json.get("root")), new TypeToken<Optional<String>>() {}.getType());
        Optional<MozScope> scope = jsonHelper.toType(jsonHelper.toJson(json.get("moz:scope")), new TypeToken<Optional<MozScope>>() {}.getType());
        return new MozGetTreeParameters(maxDepth, root, scope);
    }
}
