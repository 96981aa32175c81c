/*
 * Builds the innerText kind of Locator: a required search string plus optional case-insensitivity,
 * full or partial matching, and a maximum depth. Callers create it with the public constructor,
 * refine it through chained setters, and then call toMap to get the map of parameters. Optional
 * settings left unset are left out of that map, and maxDepth is range-checked both in the
 * constructor and in its setter.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class InnerTextLocator implements Locator {
    private final String type;
    private final String value;
    /**
     * These three fields are not final, because the setters replace them after construction.
     */
    private Optional<Boolean> ignoreCase;
    private Optional<MatchType> matchType;
    private Optional<Long> maxDepth;

    /**
     * The type check runs before requireNonNull, so a null type fails with BiDiException rather
     * than NullPointerException. Any type other than "innerText" is rejected.
     */
    public InnerTextLocator(String type, String value) {
        if (!Objects.equals(type, "innerText")) {
            throw new BiDiException("type must be innerText, got: " + type);
        }
        this.type = Objects.requireNonNull(type, "type is required");
        this.value = Objects.requireNonNull(value, "value is required");
        this.ignoreCase = Optional.empty();
        this.matchType = Optional.empty();
        this.maxDepth = Optional.empty();
    }

    /**
     * Fills every field at once. A null Optional becomes empty, and a present maxDepth must lie
     * between 0 and 9007199254740991 inclusive, otherwise BiDiException is thrown.
     */
    InnerTextLocator(
      String type,
      String value,
      Optional<Boolean> ignoreCase,
      Optional<MatchType> matchType,
      Optional<Long> maxDepth
    ) {
        if (!Objects.equals(type, "innerText")) {
            throw new BiDiException("type must be innerText, got: " + type);
        }
        this.type = Objects.requireNonNull(type, "type is required");
        this.value = Objects.requireNonNull(value, "value is required");
        this.ignoreCase = ignoreCase != null ? ignoreCase : Optional.empty();
        this.matchType = matchType != null ? matchType : Optional.empty();
        if (maxDepth != null && maxDepth.isPresent() && (maxDepth.get() < 0 || maxDepth.get() > 9007199254740991L)) {
            throw new BiDiException("maxDepth must be >= 0 and <= 9007199254740991, got: " + maxDepth.get());
        }
        this.maxDepth = maxDepth != null ? maxDepth : Optional.empty();
    }

    /**
     * Passing null clears the setting. Each setter returns this, so calls can be chained.
     */
    public InnerTextLocator setIgnoreCase(Boolean ignoreCase) {
        this.ignoreCase = Optional.ofNullable(ignoreCase);
        return this;
    }

    public InnerTextLocator setMatchType(MatchType matchType) {
        this.matchType = Optional.ofNullable(matchType);
        return this;
    }

    /**
     * An out-of-range value throws before the assignment, so the previous maxDepth is kept.
     */
    public InnerTextLocator setMaxDepth(Long maxDepth) {
        if (maxDepth != null && (maxDepth < 0 || maxDepth > 9007199254740991L)) {
            throw new BiDiException("maxDepth must be >= 0 and <= 9007199254740991, got: " + maxDepth);
        }
        this.maxDepth = Optional.ofNullable(maxDepth);
        return this;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Optional<Boolean> getIgnoreCase() {
        return ignoreCase;
    }

    public Optional<MatchType> getMatchType() {
        return matchType;
    }

    public Optional<Long> getMaxDepth() {
        return maxDepth;
    }

    /**
     * Entries come out in insertion order, type and value first. For example, ("innerText", "Log
     * in") with setMatchType(PARTIAL) gives {type=innerText, value=Log in, matchType=partial}. The
     * returned map cannot be modified.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("value", value);
        this.ignoreCase.ifPresent(v -> map.put("ignoreCase", v));
        this.matchType.ifPresent(v -> map.put("matchType", v.toWireValue()));
        this.maxDepth.ifPresent(v -> map.put("maxDepth", v));
        return Collections.unmodifiableMap(map);
    }

    /**
     * Each constant carries the lowercase string used in the map, and toString returns that same
     * string.
     */
    public enum MatchType {
        FULL("full"),
        PARTIAL("partial");
        private final String value;
  
        MatchType(String value) {
            this.value = value;
        }
  
        /**
         * Searches the constants one by one. Null or any unmatched string throws BiDiException, so
         * "Full" does not match FULL.
         */
        public static MatchType fromJson(String value) {
            for (MatchType e : MatchType.values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            throw new BiDiException("Unknown MatchType value: " + value);
        }
  
        public Object toWireValue() {
            return this.value;
        }
  
        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
