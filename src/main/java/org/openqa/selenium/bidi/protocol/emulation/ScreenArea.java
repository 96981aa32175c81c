/*
 * Holds a screen width and height as non-negative longs, range-checked once in the constructor,
 * and emits them as a two-key read-only map in width, height order.
 */
package org.openqa.selenium.bidi.protocol.emulation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class ScreenArea {

  private final long width;

  private final long height;

  /**
   * Both bounds are inclusive: 0 and 9007199254740991 are accepted, while -1 throws a
   * BiDiException. Width is checked first, so when both values are bad the message names width.
   */
  public ScreenArea(long width, long height) {
    if (width >= 0 && width <= 9007199254740991L) {
      this.width = width;
    } else {
      throw new BiDiException(
          "width must be >= 0 and <= 9007199254740991, got: " + width);
    }
    if (height >= 0 && height <= 9007199254740991L) {
      this.height = height;
    } else {
      throw new BiDiException(
          "height must be >= 0 and <= 9007199254740991, got: " + height);
    }
  }

  public long getWidth() {
    return width;
  }

  public long getHeight() {
    return height;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("width", this.width);
    map.put("height", this.height);
    return Collections.unmodifiableMap(map);
  }
}
