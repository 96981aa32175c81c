/*
 * Collects the arguments of a print request for one browsing context: a required context plus
 * seven optional settings. Callers fill it with chained setters or through the package-private
 * all-Optional constructor. toMap then turns it into an ordered read-only map, handing the nested
 * margin and page objects to their own toMap and the orientation to its wire string. Only scale is
 * range-checked here. Margin and page values are checked in their own classes, and null pageRanges
 * elements are caught only when toMap runs.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class PrintParameters {

  /**
   * Maps each orientation to the lowercase string used on the wire.
   */
  public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    ;

    private final String value;

    Orientation(String value) {
      this.value = value;
    }

    /**
     * Scans both constants and compares their wire strings case-sensitively, so "Portrait" throws.
     * Any unmatched input, including null (equals(null) is false), throws instead of returning
     * null.
     */
    public static Orientation fromJson(String s) {
      for (Orientation e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Orientation value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  /**
   * Fixed at construction and always written by toMap, unlike the optional fields.
   */
  private final String context;

  private Optional<Boolean> background;

  private Optional<PrintMarginParameters> margin;

  private Optional<Orientation> orientation;

  private Optional<PrintPageParameters> page;

  private Optional<List<Object>> pageRanges;

  private Optional<Number> scale;

  private Optional<Boolean> shrinkToFit;

  public PrintParameters(String context) {
    this.context = Objects.requireNonNull(context, "context is required");
    this.background = Optional.empty();
    this.margin = Optional.empty();
    this.orientation = Optional.empty();
    this.page = Optional.empty();
    this.pageRanges = Optional.empty();
    this.scale = Optional.empty();
    this.shrinkToFit = Optional.empty();
  }

  /**
   * Null Optionals become empty, and only scale is validated. Scale must lie between 0.1 and 2
   * inclusive, so 2 passes while 2.01 and 0.05 throw; NaN fails both comparisons and throws.
   */
  PrintParameters(
    String context,
    Optional<Boolean> background,
    Optional<PrintMarginParameters> margin,
    Optional<Orientation> orientation,
    Optional<PrintPageParameters> page,
    Optional<List<Object>> pageRanges,
    Optional<Number> scale,
    Optional<Boolean> shrinkToFit) {
    this.context = Objects.requireNonNull(context, "context is required");
    this.background = background != null ? background : Optional.empty();
    this.margin = margin != null ? margin : Optional.empty();
    this.orientation = orientation != null ? orientation : Optional.empty();
    this.page = page != null ? page : Optional.empty();
    this.pageRanges = pageRanges != null ? pageRanges : Optional.empty();
    if (scale != null
        && scale.isPresent()
        && !(scale.get().doubleValue() >= 0.1 && scale.get().doubleValue() <= 2)) {
      throw new BiDiException("scale must be >= 0.1 and <= 2, got: " + scale.get());
    }
    this.scale = scale != null ? scale : Optional.empty();
    this.shrinkToFit = shrinkToFit != null ? shrinkToFit : Optional.empty();
  }

  /**
   * Null clears the setting so toMap leaves its key out; this holds for every setter in this
   * class.
   */
  public PrintParameters setBackground(Boolean background) {
    this.background = Optional.ofNullable(background);
    return this;
  }

  public PrintParameters setMargin(PrintMarginParameters margin) {
    this.margin = Optional.ofNullable(margin);
    return this;
  }

  public PrintParameters setOrientation(Orientation orientation) {
    this.orientation = Optional.ofNullable(orientation);
    return this;
  }

  public PrintParameters setPage(PrintPageParameters page) {
    this.page = Optional.ofNullable(page);
    return this;
  }

  /**
   * The list is stored by reference, so any later changes the caller makes to it show up in toMap.
   * Its elements are not checked until then.
   */
  public PrintParameters setPageRanges(List<Object> pageRanges) {
    this.pageRanges = Optional.ofNullable(pageRanges);
    return this;
  }

  /**
   * The check runs before the assignment, so an out-of-range value throws and keeps the previous
   * scale; null clears it.
   */
  public PrintParameters setScale(Number scale) {
    if (scale != null && !(scale.doubleValue() >= 0.1 && scale.doubleValue() <= 2)) {
      throw new BiDiException("scale must be >= 0.1 and <= 2, got: " + scale);
    }
    this.scale = Optional.ofNullable(scale);
    return this;
  }

  public PrintParameters setShrinkToFit(Boolean shrinkToFit) {
    this.shrinkToFit = Optional.ofNullable(shrinkToFit);
    return this;
  }

  public String getContext() {
    return context;
  }

  public Optional<Boolean> getBackground() {
    return background;
  }

  public Optional<PrintMarginParameters> getMargin() {
    return margin;
  }

  public Optional<Orientation> getOrientation() {
    return orientation;
  }

  public Optional<PrintPageParameters> getPage() {
    return page;
  }

  public Optional<List<Object>> getPageRanges() {
    return pageRanges;
  }

  public Optional<Number> getScale() {
    return scale;
  }

  public Optional<Boolean> getShrinkToFit() {
    return shrinkToFit;
  }

  /**
   * context is always put first, and each other key is added only when its value is present, in
   * field declaration order.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("context", this.context);
    this.background.ifPresent(v -> map.put("background", v));
    this.margin.ifPresent(v -> map.put("margin", v.toMap()));
    this.orientation.ifPresent(v -> map.put("orientation", v.toWireValue()));
    this.page.ifPresent(v -> map.put("page", v.toMap()));
    // Copies the ranges into a new list and throws NullPointerException here if any element is
    // null. A bad list given to setPageRanges therefore fails only when the map is built.
    this.pageRanges.ifPresent(
      v ->
        map.put(
          "pageRanges",
          v.stream()
            .map(
              e ->
                Objects.requireNonNull(
                  e, "pageRanges element must not be null"))
            .collect(Collectors.toList())));
    this.scale.ifPresent(v -> map.put("scale", v));
    this.shrinkToFit.ifPresent(v -> map.put("shrinkToFit", v));
    return Collections.unmodifiableMap(map);
  }
}
