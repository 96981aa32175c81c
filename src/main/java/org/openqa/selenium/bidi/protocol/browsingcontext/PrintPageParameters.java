/*
 * Holds the optional page height and width for printing, each either absent or at least 0.0352.
 * The Optional constructor and the chained setters both enforce that lower bound before storing.
 * toMap emits only the dimensions that are present, with height first.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class PrintPageParameters {

  private Optional<Number> height;
  private Optional<Number> width;

  public PrintPageParameters() {
    this.height = Optional.empty();
    this.width = Optional.empty();
  }

  /**
   * A null Optional counts as empty. Height is checked before width, so a bad height throws first,
   * and the !(v >= 0.0352) form rejects NaN as well.
   */
  PrintPageParameters(Optional<Number> height, Optional<Number> width) {
    if (height != null && height.isPresent() && !(height.get().doubleValue() >= 0.0352)) {
      throw new BiDiException("height must be >= 0.0352, got: " + height.get());
    }
    this.height = height != null ? height : Optional.empty();
    if (width != null && width.isPresent() && !(width.get().doubleValue() >= 0.0352)) {
      throw new BiDiException("width must be >= 0.0352, got: " + width.get());
    }
    this.width = width != null ? width : Optional.empty();
  }

  /**
   * Null clears the dimension. A value such as 0.03 throws and leaves the old value unchanged,
   * because the check runs before the assignment.
   */
  public PrintPageParameters setHeight(Number height) {
    if (height != null && !(height.doubleValue() >= 0.0352)) {
      throw new BiDiException("height must be >= 0.0352, got: " + height);
    }
    this.height = Optional.ofNullable(height);
    return this;
  }

  public PrintPageParameters setWidth(Number width) {
    if (width != null && !(width.doubleValue() >= 0.0352)) {
      throw new BiDiException("width must be >= 0.0352, got: " + width);
    }
    this.width = Optional.ofNullable(width);
    return this;
  }

  public Optional<Number> getHeight() {
    return height;
  }

  public Optional<Number> getWidth() {
    return width;
  }

  /**
   * Keys appear only for present values, so a default instance yields an empty read-only map.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    this.height.ifPresent(v -> map.put("height", v));
    this.width.ifPresent(v -> map.put("width", v));
    return Collections.unmodifiableMap(map);
  }
}
