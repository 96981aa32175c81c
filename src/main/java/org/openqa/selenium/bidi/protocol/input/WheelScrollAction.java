package org.openqa.selenium.bidi.protocol.input;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

/**
 * Represents a wheel scroll action.
 */
@Beta
@ApiStatus.Internal
public class WheelScrollAction implements WheelSourceAction {

  /**
   * Represents the type of action.
   */
  private final String type;

  /**
   * Represents the x-coordinate of the scroll action.
   */
  private final long x;

  /**
   * Represents the y-coordinate of the scroll action.
   */
  private final long y;

  /**
   * Represents the delta x value of the scroll action.
   */
  private final long deltaX;

  /**
   * Represents the delta y value of the scroll action.
   */
  private final long deltaY;

  /**
   * Represents the duration of the scroll action.
   */
  private Optional<Long> duration;

  /**
   * Represents the origin of the scroll action.
   */
  private Optional<Origin> origin;

  /**
   * Creates a new instance of WheelScrollAction.
   *
   * @param type The type of the action.
   * @param x The x-coordinate of the scroll action.
   * @param y The y-coordinate of the scroll action.
   * @param deltaX The delta x value of the scroll action.
   * @param deltaY The delta y value of the scroll action.
   * @throws BiDiException if the type is not "scroll".
   * @throws BiDiException if the x is out of range.
   * @throws BiDiException if the y is out of range.
   * @throws BiDiException if the deltaX is out of range.
   * @throws BiDiException if the deltaY is out of range.
   */
  public WheelScrollAction(String type, long x, long y, long deltaX, long deltaY) {
    // A null type fails here with BiDiException before requireNonNull is reached.
    if (!Objects.equals(type, "scroll")) {
      throw new BiDiException("type must be scroll, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    // x, y and both deltas may be negative. Each must lie within ±(2^53 - 1), the integer range a
    // double holds exactly, so Long.MIN_VALUE and Long.MAX_VALUE are rejected.
    if (!(x >= -9007199254740991L && x <= 9007199254740991L)) {
      throw new BiDiException("x must be >= -9007199254740991 and <= 9007199254740991, got: " + x);
    }
    this.x = x;
    if (!(y >= -9007199254740991L && y <= 9007199254740991L)) {
      throw new BiDiException("y must be >= -9007199254740991 and <= 9007199254740991, got: " + y);
    }
    this.y = y;
    if (!(deltaX >= -9007199254740991L && deltaX <= 9007199254740991L)) {
      throw new BiDiException("deltaX must be >= -9007199254740991 and <= 9007199254740991, got: " + deltaX);
    }
    this.deltaX = deltaX;
    if (!(deltaY >= -9007199254740991L && deltaY <= 9007199254740991L)) {
      throw new BiDiException("deltaY must be >= -9007199254740991 and <= 9007199254740991, got: " + deltaY);
    }
    this.deltaY = deltaY;
    // Duration and origin start empty, never null, so toMap can call ifPresent on them directly.
    this.duration = Optional.empty();
    this.origin = Optional.empty();
  }

  /**
   * Creates a new instance of WheelScrollAction.
   *
   * @param type The type of the action.
   * @param x The x-coordinate of the scroll action.
   * @param y The y-coordinate of the scroll action.
   * @param deltaX The delta x value of the scroll action.
   * @param deltaY The delta y value of the scroll action.
   * @param duration The duration of the scroll action.
   * @param origin The origin of the scroll action.
   * @throws BiDiException if the type is not "scroll".
   * @throws BiDiException if the x is out of range.
   * @throws BiDiException if the y is out of range.
   * @throws BiDiException if the deltaX is out of range.
   * @throws BiDiException if the deltaY is out of range.
   * @throws BiDiException if the duration is out of range.
   */
  WheelScrollAction(String type, long x, long y, long deltaX, long deltaY, Optional<Long> duration, Optional<Origin> origin) {
    // Repeats every check of the public constructor before validating the optional duration.
    if (!Objects.equals(type, "scroll")) {
      throw new BiDiException("type must be scroll, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    if (!(x >= -9007199254740991L && x <= 9007199254740991L)) {
      throw new BiDiException("x must be >= -9007199254740991 and <= 9007199254740991, got: " + x);
    }
    this.x = x;
    if (!(y >= -9007199254740991L && y <= 9007199254740991L)) {
      throw new BiDiException("y must be >= -9007199254740991 and <= 9007199254740991, got: " + y);
    }
    this.y = y;
    if (!(deltaX >= -9007199254740991L && deltaX <= 9007199254740991L)) {
      throw new BiDiException("deltaX must be >= -9007199254740991 and <= 9007199254740991, got: " + deltaX);
    }
    this.deltaX = deltaX;
    if (!(deltaY >= -9007199254740991L && deltaY <= 9007199254740991L)) {
      throw new BiDiException("deltaY must be >= -9007199254740991 and <= 9007199254740991, got: " + deltaY);
    }
    this.deltaY = deltaY;
    // A null Optional counts as empty. A present duration must be 0 through 2^53 - 1, while the
    // origin is accepted without any check.
    if (duration != null && duration.isPresent()) {
      if (duration.get() < 0 || duration.get() > 9007199254740991L) {
        throw new BiDiException("duration must be >= 0 and <= 9007199254740991, got: " + duration.get());
      }
    }
    this.duration = duration != null ? duration : Optional.empty();
    this.origin = origin != null ? origin : Optional.empty();
  }

  /**
   * Sets the duration of the action.
   *
   * @param duration The duration of the action.
   * @return The WheelScrollAction instance.
   */
  public WheelScrollAction setDuration(Long duration) {
    // Passing null clears the duration, so toMap omits it. Returns this for chaining.
    if (duration != null && (duration < 0 || duration > 9007199254740991L)) {
      throw new BiDiException("duration must be >= 0 and <= 9007199254740991, got: " + duration);
    }
    this.duration = Optional.ofNullable(duration);
    return this;
  }

  /**
   * Sets the origin of the action.
   *
   * @param origin The origin of the action.
   * @return The WheelScrollAction instance.
   */
  public WheelScrollAction setOrigin(Origin origin) {
    // Passing null clears the origin, so toMap leaves it out.
    this.origin = Optional.ofNullable(origin);
    return this;
  }

  /**
   * Gets the type of the action.
   *
   * @return The type of the action.
   */
  public String getType() {
    return type;
  }

  /**
   * Gets the x-coordinate of the action.
   *
   * @return The x-coordinate of the action.
   */
  public long getX() {
    return x;
  }

  /**
   * Gets the y-coordinate of the action.
   *
   * @return The y-coordinate of the action.
   */
  public long getY() {
    return y;
  }

  /**
   * Gets the delta x value of the action.
   *
   * @return The delta x value of the action.
   */
  public long getDeltaX() {
    return deltaX;
  }

  /**
   * Gets the delta y value of the action.
   *
   * @return The delta y value of the action.
   */
  public long getDeltaY() {
    return deltaY;
  }

  /**
   * Gets the duration of the action.
   *
   * @return The duration of the action.
   */
  public Optional<Long> getDuration() {
    return duration;
  }

  /**
   * Gets the origin of the action.
   *
   * @return The origin of the action.
   */
  public Optional<Origin> getOrigin() {
    return origin;
  }

  /**
   * Converts the action to a map.
   *
   * @return The map representation of the action.
   */
  @Override
  public Map<String, Object> toMap() {
    // Insertion order is type, x, y, deltaX, deltaY, then duration and origin only when present.
    // Missing values are left out rather than set to null.
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", this.type);
    map.put("x", this.x);
    map.put("y", this.y);
    map.put("deltaX", this.deltaX);
    map.put("deltaY", this.deltaY);
    this.duration.ifPresent(v -> map.put("duration", v));
    // The origin is stored in its toWireValue() form, not as the object.
    this.origin.ifPresent(v -> map.put("origin", v.toWireValue()));
    // Each call builds a fresh map, and the returned view rejects changes.
    return Collections.unmodifiableMap(map);
  }
}
