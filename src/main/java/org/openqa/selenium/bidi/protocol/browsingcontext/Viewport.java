/*
 * Immutable width and height pair, each range-checked at construction. SetViewportParameters nests
 * its ordered read-only map.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class Viewport {

  private final long width;

  private final long height;

  /**
   * Width is checked first, so when both are invalid the width error is the one thrown. The
   * inclusive range 0..9007199254740991 allows 0 and rejects -1.
   */
  public Viewport(long width, long height) {
    if (!(width >= 0 && width <= 9007199254740991L)) {
      throw new BiDiException("width must be >= 0 and <= 9007199254740991, got: " + width);
    }
    this.width = width;
    if (!(height >= 0 && height <= 9007199254740991L)) {
      throw new BiDiException("height must be >= 0 and <= 9007199254740991, got: " + height);
    }
    this.height = height;
  }

  public long getWidth() {
    return width;
  }

  public long getHeight() {
    return height;
  }

  /**
   * The long values are boxed to Long in the map, with width placed before height.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("width", this.width);
    map.put("height", this.height);
    return Collections.unmodifiableMap(map);
  }
}
