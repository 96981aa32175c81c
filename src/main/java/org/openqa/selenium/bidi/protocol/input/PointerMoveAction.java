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
 * Represents a pointer move action to a position.
 */
@Beta
@ApiStatus.Internal
public class PointerMoveAction implements PointerSourceAction {

  /**
   * Represents the type of action.
   */
  private final String type;

  /**
   * Represents the target x-coordinate of the pointer.
   */
  private final Number x;

  /**
   * Represents the target y-coordinate of the pointer.
   */
  private final Number y;

  /**
   * Represents the duration of this action.
   */
  private Optional<Long> duration;

  /**
   * Represents the origin of this action.
   */
  private Optional<Origin> origin;

  /**
   * Represents the width of the pointer's contact area (e.g., touch size).
   */
  private Optional<Long> width;

  /**
   * Represents the height of the pointer's contact area (e.g., touch size).
   */
  private Optional<Long> height;

  /**
   * Represents the pressure applied by the pointer for input devices that support
   * force, such as a stylus or touchscreen.
   */
  private Optional<Number> pressure;

  /**
   * Represents the tangential pressure of the pointer (e.g., pen barrel pressure).
   */
  private Optional<Number> tangentialPressure;

  /**
   * Represents the twist angle (rotation) of the pointer, in degrees, for devices
   * that support it.
   */
  private Optional<Long> twist;

  /**
   * Represents the altitude angle of the pointer in radians, typically used to
   * describe the angle between the pointer and the drawing surface.
   */
  private Optional<Number> altitudeAngle;

  /**
   * Represents the azimuth angle of the pointer in radians, typically used to
   * describe the orientation of the pointer on the drawing surface.
   */
  private Optional<Number> azimuthAngle;

  /**
   * Constructs a new PointerMoveAction with the specified type, x, and y coordinates.
   *
   * @param type The type of the pointer action.
   * @param x The x-coordinate for the pointer move action.
   * @param y The y-coordinate for the pointer move action.
   */
  public PointerMoveAction(String type, Number x, Number y) {
    // A null type also fails this check, so it raises BiDiException and not the
    // NullPointerException from requireNonNull below. The literal must match exactly, case
    // included.
    if (!Objects.equals(type, "pointerMove")) {
      throw new BiDiException("type must be pointerMove, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    // x and y are only checked for null. Any Number, fractional or negative, is accepted and
    // passed to toMap as given.
    this.x = Objects.requireNonNull(x, "x is required");
    this.y = Objects.requireNonNull(y, "y is required");
    // Every optional field starts empty rather than null, so the getters and toMap can call
    // Optional methods without null checks.
    this.duration = Optional.empty();
    this.origin = Optional.empty();
    this.width = Optional.empty();
    this.height = Optional.empty();
    this.pressure = Optional.empty();
    this.tangentialPressure = Optional.empty();
    this.twist = Optional.empty();
    this.altitudeAngle = Optional.empty();
    this.azimuthAngle = Optional.empty();
  }

  /**
   * Constructs a new PointerMoveAction with the specified parameters.
   *
   * @param type The type of the pointer action.
   * @param x The x-coordinate.
   * @param y The y-coordinate.
   * @param duration The duration of the action.
   * @param origin The origin of the pointer.
   * @param width The width of the pointer's contact area.
   * @param height The height of the pointer's contact area.
   * @param pressure The pressure applied by the pointer.
   * @param tangentialPressure The tangential pressure of the pointer.
   * @param twist The twist angle of the pointer.
   * @param altitudeAngle The altitude angle of the pointer.
   * @param azimuthAngle The azimuth angle of the pointer.
   */
  PointerMoveAction(String type, Number x, Number y, Optional<Long> duration, Optional<Origin> origin, Optional<Long> width, Optional<Long> height, Optional<Number> pressure, Optional<Number> tangentialPressure, Optional<Long> twist, Optional<Number> altitudeAngle, Optional<Number> azimuthAngle) {
    if (!Objects.equals(type, "pointerMove")) {
      throw new BiDiException("type must be pointerMove, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    this.x = Objects.requireNonNull(x, "x is required");
    this.y = Objects.requireNonNull(y, "y is required");
    // A null Optional is treated like Optional.empty(), and only a present value is range-checked.
    // 9007199254740991 is 2^53 - 1, the largest integer a double holds exactly.
    if (duration != null && duration.isPresent()) {
      if (duration.get() < 0 || duration.get() > 9007199254740991L) {
        throw new BiDiException("duration must be >= 0 and <= 9007199254740991, got: " + duration.get());
      }
    }
    this.duration = duration != null ? duration : Optional.empty();
    this.origin = origin != null ? origin : Optional.empty();
    if (width != null && width.isPresent()) {
      if (width.get() < 0 || width.get() > 9007199254740991L) {
        throw new BiDiException("width must be >= 0 and <= 9007199254740991, got: " + width.get());
      }
    }
    this.width = width != null ? width : Optional.empty();
    if (height != null && height.isPresent()) {
      if (height.get() < 0 || height.get() > 9007199254740991L) {
        throw new BiDiException("height must be >= 0 and <= 9007199254740991, got: " + height.get());
      }
    }
    this.height = height != null ? height : Optional.empty();
    if (pressure != null && pressure.isPresent()) {
      // The check is written as "not inside the range" so that NaN is rejected, since every
      // comparison with NaN is false. A plain "< 0 || > 1" test would let NaN through. Both ends
      // are inclusive.
      if (!(pressure.get().doubleValue() >= 0 && pressure.get().doubleValue() <= 1)) {
        throw new BiDiException("pressure must be >= 0 and <= 1, got: " + pressure.get());
      }
    }
    this.pressure = pressure != null ? pressure : Optional.empty();
    if (tangentialPressure != null && tangentialPressure.isPresent()) {
      // Tangential pressure is the only signed field here: -1 through 1 inclusive, with NaN
      // rejected.
      if (!(tangentialPressure.get().doubleValue() >= -1 && tangentialPressure.get().doubleValue() <= 1)) {
        throw new BiDiException("tangentialPressure must be >= -1 and <= 1, got: " + tangentialPressure.get());
      }
    }
    this.tangentialPressure = tangentialPressure != null ? tangentialPressure : Optional.empty();
    if (twist != null && twist.isPresent()) {
      // Twist is whole degrees from 0 through 359. 360 is rejected, not wrapped to 0.
      if (twist.get() < 0 || twist.get() > 359) {
        throw new BiDiException("twist must be >= 0 and <= 359, got: " + twist.get());
      }
    }
    this.twist = twist != null ? twist : Optional.empty();
    if (altitudeAngle != null && altitudeAngle.isPresent()) {
      // Math.PI / 2 is about 1.5708, the bound printed in the message. The upper end is inclusive.
      if (!(altitudeAngle.get().doubleValue() >= 0 && altitudeAngle.get().doubleValue() <= Math.PI / 2)) {
        throw new BiDiException("altitudeAngle must be >= 0 and <= 1.5707963267948966, got: " + altitudeAngle.get());
      }
    }
    this.altitudeAngle = altitudeAngle != null ? altitudeAngle : Optional.empty();
    if (azimuthAngle != null && azimuthAngle.isPresent()) {
      // The 2 * Math.PI bound (about 6.2832) is inclusive, so both 0 and a full turn are accepted.
      if (!(azimuthAngle.get().doubleValue() >= 0 && azimuthAngle.get().doubleValue() <= 2 * Math.PI)) {
        throw new BiDiException("azimuthAngle must be >= 0 and <= 6.283185307179586, got: " + azimuthAngle.get());
      }
    }
    this.azimuthAngle = azimuthAngle != null ? azimuthAngle : Optional.empty();
  }

  /**
   * Uses the same range as the constructor. Passing null clears the duration, so toMap then drops
   * the key. Returns this for chaining.
   */
  public PointerMoveAction setDuration(Long duration) {
    if (duration != null && (duration < 0 || duration > 9007199254740991L)) {
      throw new BiDiException("duration must be >= 0 and <= 9007199254740991, got: " + duration);
    }
    this.duration = Optional.ofNullable(duration);
    return this;
  }

  /**
   * Passing null clears the origin, which toMap then leaves out.
   */
  public PointerMoveAction setOrigin(Origin origin) {
    this.origin = Optional.ofNullable(origin);
    return this;
  }

  public PointerMoveAction setWidth(Long width) {
    if (width != null && (width < 0 || width > 9007199254740991L)) {
      throw new BiDiException("width must be >= 0 and <= 9007199254740991, got: " + width);
    }
    this.width = Optional.ofNullable(width);
    return this;
  }

  public PointerMoveAction setHeight(Long height) {
    if (height != null && (height < 0 || height > 9007199254740991L)) {
      throw new BiDiException("height must be >= 0 and <= 9007199254740991, got: " + height);
    }
    this.height = Optional.ofNullable(height);
    return this;
  }

  /**
   * Uses the same NaN-rejecting check as the constructor. Passing null clears the value.
   */
  public PointerMoveAction setPressure(Number pressure) {
    if (pressure != null && !(pressure.doubleValue() >= 0 && pressure.doubleValue() <= 1)) {
      throw new BiDiException("pressure must be >= 0 and <= 1, got: " + pressure);
    }
    this.pressure = Optional.ofNullable(pressure);
    return this;
  }

  public PointerMoveAction setTangentialPressure(Number tangentialPressure) {
    if (tangentialPressure != null && !(tangentialPressure.doubleValue() >= -1 && tangentialPressure.doubleValue() <= 1)) {
      throw new BiDiException("tangentialPressure must be >= -1 and <= 1, got: " + tangentialPressure);
    }
    this.tangentialPressure = Optional.ofNullable(tangentialPressure);
    return this;
  }

  /**
   * Twist is a Long here, unlike the Number-typed angle setters, so fractional degrees cannot be
   * set.
   */
  public PointerMoveAction setTwist(Long twist) {
    if (twist != null && (twist < 0 || twist > 359)) {
      throw new BiDiException("twist must be >= 0 and <= 359, got: " + twist);
    }
    this.twist = Optional.ofNullable(twist);
    return this;
  }

  public PointerMoveAction setAltitudeAngle(Number altitudeAngle) {
    if (altitudeAngle != null && !(altitudeAngle.doubleValue() >= 0 && altitudeAngle.doubleValue() <= Math.PI / 2)) {
      throw new BiDiException("altitudeAngle must be >= 0 and <= 1.5707963267948966, got: " + altitudeAngle);
    }
    this.altitudeAngle = Optional.ofNullable(altitudeAngle);
    return this;
  }

  public PointerMoveAction setAzimuthAngle(Number azimuthAngle) {
    if (azimuthAngle != null && !(azimuthAngle.doubleValue() >= 0 && azimuthAngle.doubleValue() <= 2 * Math.PI)) {
      throw new BiDiException("azimuthAngle must be >= 0 and <= 6.283185307179586, got: " + azimuthAngle);
    }
    this.azimuthAngle = Optional.ofNullable(azimuthAngle);
    return this;
  }

  public String getType() {
    return type;
  }

  public Number getX() {
    return x;
  }

  public Number getY() {
    return y;
  }

  public Optional<Long> getDuration() {
    return duration;
  }

  public Optional<Origin> getOrigin() {
    return origin;
  }

  public Optional<Long> getWidth() {
    return width;
  }

  public Optional<Long> getHeight() {
    return height;
  }

  public Optional<Number> getPressure() {
    return pressure;
  }

  public Optional<Number> getTangentialPressure() {
    return tangentialPressure;
  }

  public Optional<Long> getTwist() {
    return twist;
  }

  public Optional<Number> getAltitudeAngle() {
    return altitudeAngle;
  }

  public Optional<Number> getAzimuthAngle() {
    return azimuthAngle;
  }

  @Override
  public Map<String, Object> toMap() {
    // LinkedHashMap keeps insertion order: type, x and y first, then only the optional fields that
    // are present. Absent values are omitted, never written as null.
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", this.type);
    map.put("x", this.x);
    map.put("y", this.y);
    this.duration.ifPresent(v -> map.put("duration", v));
    // The origin is not stored as an object. Its toWireValue() result is what goes into the map.
    this.origin.ifPresent(v -> map.put("origin", v.toWireValue()));
    this.width.ifPresent(v -> map.put("width", v));
    this.height.ifPresent(v -> map.put("height", v));
    this.pressure.ifPresent(v -> map.put("pressure", v));
    this.tangentialPressure.ifPresent(v -> map.put("tangentialPressure", v));
    this.twist.ifPresent(v -> map.put("twist", v));
    this.altitudeAngle.ifPresent(v -> map.put("altitudeAngle", v));
    this.azimuthAngle.ifPresent(v -> map.put("azimuthAngle", v));
    // Each call builds a new map, so later setter calls do not change a map already returned. The
    // returned view rejects modification.
    return Collections.unmodifiableMap(map);
  }
}
