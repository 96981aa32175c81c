/*
 * Describes a pointer-press step: a type that must be "pointerDown", a required button index, and
 * seven optional contact properties covering size, two pressures, twist and two angles. Each value
 * is range-checked wherever it enters, whether in the public constructor, the package-private
 * all-fields constructor or the chainable setters. A rejected value raises a BiDiException before
 * a setter stores it. toMap always writes type and button, then each optional value only when it
 * is present, in field order.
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
public class PointerDownAction implements PointerSourceAction {

  private final String type;

  /**
   * A primitive long, so it can never be null and is always emitted by toMap.
   */
  private final long button;

  private Optional<Long> width;

  private Optional<Long> height;

  private Optional<Number> pressure;

  private Optional<Number> tangentialPressure;

  private Optional<Long> twist;

  private Optional<Number> altitudeAngle;

  private Optional<Number> azimuthAngle;

  /**
   * A null or different type fails the equality test and throws a BiDiException. The
   * requireNonNull after it only runs once the type is known to equal "pointerDown".
   */
  public PointerDownAction(String type, long button) {
    if (!Objects.equals(type, "pointerDown")) {
      throw new BiDiException("type must be pointerDown, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    // The button range is inclusive at both ends: 0 passes and -1 throws.
    if (button >= 0 && button <= 9007199254740991L) {
      this.button = button;
    } else {
      throw new BiDiException(
          "button must be >= 0 and <= 9007199254740991, got: " + button);
    }
    this.width = Optional.empty();
    this.height = Optional.empty();
    this.pressure = Optional.empty();
    this.tangentialPressure = Optional.empty();
    this.twist = Optional.empty();
    this.altitudeAngle = Optional.empty();
    this.azimuthAngle = Optional.empty();
  }

  /**
   * Null Optionals are treated as empty. Present values get the same range checks as the setters,
   * applied in field order, so the first bad value is the one reported.
   */
  PointerDownAction(
      String type,
      long button,
      Optional<Long> width,
      Optional<Long> height,
      Optional<Number> pressure,
      Optional<Number> tangentialPressure,
      Optional<Long> twist,
      Optional<Number> altitudeAngle,
      Optional<Number> azimuthAngle) {
    if (!Objects.equals(type, "pointerDown")) {
      throw new BiDiException("type must be pointerDown, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    if (button >= 0 && button <= 9007199254740991L) {
      this.button = button;
    } else {
      throw new BiDiException(
          "button must be >= 0 and <= 9007199254740991, got: " + button);
    }
    if (width != null
        && width.isPresent()
        && !(width.get() >= 0
        && width.get() <= 9007199254740991L)) {
      throw new BiDiException(
          "width must be >= 0 and <= 9007199254740991, got: " + width.get());
    }
    this.width = width != null ? width : Optional.empty();
    if (height != null
        && height.isPresent()
        && !(height.get() >= 0
        && height.get() <= 9007199254740991L)) {
      throw new BiDiException(
          "height must be >= 0 and <= 9007199254740991, got: " + height.get());
    }
    this.height = height != null ? height : Optional.empty();
    // The negated comparisons also reject NaN, because every comparison with NaN is false.
    if (pressure != null
        && pressure.isPresent()
        && (!(pressure.get().doubleValue() >= 0)
        || !(pressure.get().doubleValue() <= 1))) {
      throw new BiDiException("pressure must be >= 0 and <= 1, got: " + pressure.get());
    }
    this.pressure = pressure != null ? pressure : Optional.empty();
    if (tangentialPressure != null
        && tangentialPressure.isPresent()
        && (!(tangentialPressure.get().doubleValue() >= -1)
        || !(tangentialPressure.get().doubleValue() <= 1))) {
      throw new BiDiException(
          "tangentialPressure must be >= -1 and <= 1, got: " + tangentialPressure.get());
    }
    this.tangentialPressure = tangentialPressure != null ? tangentialPressure : Optional.empty();
    // Twist must be a whole number from 0 to 359 inclusive; 360 throws.
    if (twist != null
        && twist.isPresent()
        && !(twist.get() >= 0
        && twist.get() <= 359)) {
      throw new BiDiException(
          "twist must be >= 0 and <= 359, got: " + twist.get());
    }
    this.twist = twist != null ? twist : Optional.empty();
    // The bound is Math.PI / 2, about 1.5708, which matches the number in the message; 1.6 throws.
    if (altitudeAngle != null
        && altitudeAngle.isPresent()
        && (!(altitudeAngle.get().doubleValue() >= 0)
        || !(altitudeAngle.get().doubleValue() <= Math.PI / 2))) {
      throw new BiDiException(
          "altitudeAngle must be >= 0 and <= 1.5707963267948966, got: " + altitudeAngle.get());
    }
    this.altitudeAngle = altitudeAngle != null ? altitudeAngle : Optional.empty();
    if (azimuthAngle != null
        && azimuthAngle.isPresent()
        && (!(azimuthAngle.get().doubleValue() >= 0)
        || !(azimuthAngle.get().doubleValue() <= 2 * Math.PI))) {
      throw new BiDiException(
          "azimuthAngle must be >= 0 and <= 6.283185307179586, got: " + azimuthAngle.get());
    }
    this.azimuthAngle = azimuthAngle != null ? azimuthAngle : Optional.empty();
  }

  public PointerDownAction setWidth(Long width) {
    if (width != null
        && (!(width >= 0)
        || !(width <= 9007199254740991L))) {
      throw new BiDiException(
          "width must be >= 0 and <= 9007199254740991, got: " + width);
    }
    this.width = Optional.ofNullable(width);
    return this;
  }

  public PointerDownAction setHeight(Long height) {
    if (height != null
        && (!(height >= 0)
        || !(height <= 9007199254740991L))) {
      throw new BiDiException(
          "height must be >= 0 and <= 9007199254740991, got: " + height);
    }
    this.height = Optional.ofNullable(height);
    return this;
  }

  /**
   * Pressure is inclusive at both ends: 0 and 1 pass, and 1.01 throws. Passing null clears the
   * value, so toMap omits the key.
   */
  public PointerDownAction setPressure(Number pressure) {
    if (pressure != null
        && (!(pressure.doubleValue() >= 0)
        || !(pressure.doubleValue() <= 1))) {
      throw new BiDiException("pressure must be >= 0 and <= 1, got: " + pressure);
    }
    this.pressure = Optional.ofNullable(pressure);
    return this;
  }

  /**
   * Tangential pressure spans -1 to 1, so unlike pressure it accepts a negative value such as
   * -0.5.
   */
  public PointerDownAction setTangentialPressure(Number tangentialPressure) {
    if (tangentialPressure != null
        && (!(tangentialPressure.doubleValue() >= -1)
        || !(tangentialPressure.doubleValue() <= 1))) {
      throw new BiDiException(
          "tangentialPressure must be >= -1 and <= 1, got: " + tangentialPressure);
    }
    this.tangentialPressure = Optional.ofNullable(tangentialPressure);
    return this;
  }

  public PointerDownAction setTwist(Long twist) {
    if (twist != null
        && (!(twist >= 0)
        || !(twist <= 359))) {
      throw new BiDiException("twist must be >= 0 and <= 359, got: " + twist);
    }
    this.twist = Optional.ofNullable(twist);
    return this;
  }

  public PointerDownAction setAltitudeAngle(Number altitudeAngle) {
    if (altitudeAngle != null
        && (!(altitudeAngle.doubleValue() >= 0)
        || !(altitudeAngle.doubleValue() <= Math.PI / 2))) {
      throw new BiDiException(
          "altitudeAngle must be >= 0 and <= 1.5707963267948966, got: " + altitudeAngle);
    }
    this.altitudeAngle = Optional.ofNullable(altitudeAngle);
    return this;
  }

  /**
   * The upper bound is 2 * Math.PI, about 6.2832, so a value of exactly a full turn is allowed but
   * 6.3 throws.
   */
  public PointerDownAction setAzimuthAngle(Number azimuthAngle) {
    if (azimuthAngle != null
        && (!(azimuthAngle.doubleValue() >= 0)
        || !(azimuthAngle.doubleValue() <= 2 * Math.PI))) {
      throw new BiDiException(
          "azimuthAngle must be >= 0 and <= 6.283185307179586, got: " + azimuthAngle);
    }
    this.azimuthAngle = Optional.ofNullable(azimuthAngle);
    return this;
  }

  public String getType() {
    return type;
  }

  public long getButton() {
    return button;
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

  /**
   * Keys follow insertion order: type and button, then whichever of width, height, pressure,
   * tangentialPressure, twist, altitudeAngle and azimuthAngle are present. Example: new
   * PointerDownAction("pointerDown", 0).setPressure(0.5) yields only type, button and pressure.
   */
  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", this.type);
    map.put("button", this.button);
    width.ifPresent(v -> map.put("width", v));
    height.ifPresent(v -> map.put("height", v));
    pressure.ifPresent(v -> map.put("pressure", v));
    tangentialPressure.ifPresent(v -> map.put("tangentialPressure", v));
    twist.ifPresent(v -> map.put("twist", v));
    altitudeAngle.ifPresent(v -> map.put("altitudeAngle", v));
    azimuthAngle.ifPresent(v -> map.put("azimuthAngle", v));
    return Collections.unmodifiableMap(map);
  }
}
