/*
 * Describes an image format as a required type string plus an optional quality between 0 and 1,
 * which toMap includes only when set.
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
public class ImageFormat {
  private final String type;
  private Optional<Number> quality;

  public ImageFormat(String type) {
    this.type = Objects.requireNonNull(type, "type is required");
    this.quality = Optional.empty();
  }

  ImageFormat(String type, Optional<Number> quality) {
    this.type = Objects.requireNonNull(type, "type is required");
    if (quality != null && quality.isPresent()) {
      // Written as negated comparisons so that NaN fails both tests and is rejected. A quality of
      // 0.5 passes, while 1.2 or -0.1 throws.
      if (!(quality.get().doubleValue() >= 0.0) || !(quality.get().doubleValue() <= 1.0)) {
        throw new BiDiException(
            "quality must be >= 0 and <= 1, got: " + quality.get());
      }
    }

    this.quality = quality != null ? quality : Optional.empty();
  }

  /**
   * Accepts any Number, compared through doubleValue, so an Integer 1 is allowed. Null clears the
   * quality, and this is returned for chaining.
   */
  public ImageFormat setQuality(Number quality) {
    if (quality != null) {
      if (!(quality.doubleValue() >= 0.0) || !(quality.doubleValue() <= 1.0)) {
        throw new BiDiException("quality must be >= 0 and <= 1, got: " + quality);
      }
    }

    this.quality = Optional.ofNullable(quality);
    return this;
  }

  public String getType() {
    return this.type;
  }

  public Optional<Number> getQuality() {
    return this.quality;
  }

  /**
   * Type is always written first, and quality only when present.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", this.type);
    this.quality.ifPresent((v) -> map.put("quality", v));
    return Collections.unmodifiableMap(map);
  }
}
