/*
 * Describes optional upper bounds on an image's width and height. Both start unset, can be set
 * through chained setters, and toMap sends only those present.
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
public class ImageSize {
  /**
   * When present, each bound is at least 1, so a maximum of 0 is never stored.
   */
  private Optional<Long> maxWidth;
  private Optional<Long> maxHeight;

  public ImageSize() {
    this.maxWidth = Optional.empty();
    this.maxHeight = Optional.empty();
  }

  /**
   * This package-private constructor turns null Optionals into empty ones and range-checks present
   * values, so a maxWidth of 0 throws while 1 is accepted.
   */
  ImageSize(Optional<Long> maxWidth, Optional<Long> maxHeight) {
    if (maxWidth != null && maxWidth.isPresent()) {
      if (maxWidth.get() < 1L || maxWidth.get() > 9007199254740991L) {
        throw new BiDiException(
            "maxWidth must be >= 1 and <= 9007199254740991, got: " + maxWidth.get());
      }
    }

    this.maxWidth = maxWidth != null ? maxWidth : Optional.empty();
    if (maxHeight != null && maxHeight.isPresent()) {
      if (maxHeight.get() < 1L || maxHeight.get() > 9007199254740991L) {
        throw new BiDiException(
            "maxHeight must be >= 1 and <= 9007199254740991, got: "
                + maxHeight.get());
      }
    }

    this.maxHeight = maxHeight != null ? maxHeight : Optional.empty();
  }

  /**
   * Null clears the bound. A value outside 1..9007199254740991 throws and leaves the old value in
   * place. Returns this, e.g. new ImageSize().setMaxWidth(640L).setMaxHeight(480L).
   */
  public ImageSize setMaxWidth(Long maxWidth) {
    if (maxWidth != null) {
      if (maxWidth < 1L || maxWidth > 9007199254740991L) {
        throw new BiDiException(
            "maxWidth must be >= 1 and <= 9007199254740991, got: " + maxWidth);
      }
    }

    this.maxWidth = Optional.ofNullable(maxWidth);
    return this;
  }

  public ImageSize setMaxHeight(Long maxHeight) {
    if (maxHeight != null) {
      if (maxHeight < 1L || maxHeight > 9007199254740991L) {
        throw new BiDiException(
            "maxHeight must be >= 1 and <= 9007199254740991, got: " + maxHeight);
      }
    }

    this.maxHeight = Optional.ofNullable(maxHeight);
    return this;
  }

  public Optional<Long> getMaxWidth() {
    return this.maxWidth;
  }

  public Optional<Long> getMaxHeight() {
    return this.maxHeight;
  }

  /**
   * With only maxHeight 480 set, the result is {maxHeight: 480}; with nothing set, it is empty.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    this.maxWidth.ifPresent((v) -> map.put("maxWidth", v));
    this.maxHeight.ifPresent((v) -> map.put("maxHeight", v));
    return Collections.unmodifiableMap(map);
  }
}
