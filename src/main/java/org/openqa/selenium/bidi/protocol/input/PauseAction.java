/*
 * Describes a pause step that can be used in key, pointer and wheel action sequences. It holds a
 * type that must be "pause" and an optional non-negative duration. It is emitted as a read-only
 * map in which duration appears only when it is set.
 */
package org.openqa.selenium.bidi.protocol.input;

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
public class PauseAction implements KeySourceAction, PointerSourceAction, WheelSourceAction {

  private final String type;

  private Optional<Long> duration;

  /**
   * A null type fails the equality test first, so it raises a BiDiException, and requireNonNull
   * never fires for it.
   */
  public PauseAction(String type) {
    if (!Objects.equals(type, "pause")) {
      throw new BiDiException("type must be pause, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    this.duration = Optional.empty();
  }

  PauseAction(String type, Optional<Long> duration) {
    if (!Objects.equals(type, "pause")) {
      throw new BiDiException("type must be pause, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    if (duration != null
        && duration.isPresent()
        && !(duration.get() >= 0
        && duration.get() <= 9007199254740991L)) {
      throw new BiDiException(
          "duration must be >= 0 and <= 9007199254740991, got: " + duration.get());
    }
    this.duration = duration != null ? duration : Optional.empty();
  }

  /**
   * Accepts 0 through 9007199254740991 inclusive, and -1 throws. Passing null clears the duration,
   * so toMap leaves it out.
   */
  public PauseAction setDuration(Long duration) {
    if (duration != null
        && (!(duration >= 0)
        || !(duration <= 9007199254740991L))) {
      throw new BiDiException(
          "duration must be >= 0 and <= 9007199254740991, got: " + duration);
    }
    this.duration = Optional.ofNullable(duration);
    return this;
  }

  public String getType() {
    return type;
  }

  public Optional<Long> getDuration() {
    return duration;
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", this.type);
    duration.ifPresent(v -> map.put("duration", v));
    return Collections.unmodifiableMap(map);
  }
}
