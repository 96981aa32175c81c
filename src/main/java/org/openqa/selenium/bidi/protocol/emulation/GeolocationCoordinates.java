/*
 * Holds a geolocation reading for the emulation protocol and turns it into an ordered, read-only
 * map of protocol keys. Latitude and longitude are fixed at construction and range-checked there.
 * The optional readings are filled in afterwards through chainable setters, or all at once through
 * the package-private constructor. Altitude, altitude accuracy, heading and speed each pair their
 * Optional with a flag, so toMap can tell "never set" (key left out) from "set to null" (key
 * written with a null value). Accuracy has no such flag and is left out whenever it is empty.
 */
package org.openqa.selenium.bidi.protocol.emulation;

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
public class GeolocationCoordinates {

  private final Number latitude;

  private final Number longitude;

  private Optional<Number> accuracy;

  private Optional<Number> altitude;

  /**
   * Becomes true once setAltitude has been called, even with null. The public constructor leaves
   * it at the default false, so a fresh instance omits altitude from toMap.
   */
  private boolean altitudeSet;

  private Optional<Number> altitudeAccuracy;

  private boolean altitudeAccuracySet;

  private Optional<Number> heading;

  private boolean headingSet;

  private Optional<Number> speed;

  private boolean speedSet;

  /**
   * The range checks run before the null checks. A null latitude or longitude therefore skips the
   * range test and fails in requireNonNull with a NullPointerException rather than a
   * BiDiException.
   */
  public GeolocationCoordinates(Number latitude, Number longitude) {
    // The check is written as negated comparisons so that NaN also fails: NaN >= -90.0 is false,
    // so the negation is true and the constructor throws. For example, 90.0 passes and 90.5
    // throws.
    if (latitude != null
        && (!(latitude.doubleValue() >= -90.0)
        || !(latitude.doubleValue() <= 90.0))) {
      throw new BiDiException("latitude must be >= -90 and <= 90, got: " + latitude);
    }
    this.latitude = Objects.requireNonNull(latitude, "latitude is required");
    if (longitude != null
        && (!(longitude.doubleValue() >= -180.0)
        || !(longitude.doubleValue() <= 180.0))) {
      throw new BiDiException("longitude must be >= -180 and <= 180, got: " + longitude);
    }
    this.longitude = Objects.requireNonNull(longitude, "longitude is required");
    this.accuracy = Optional.empty();
    this.altitude = Optional.empty();
    this.altitudeAccuracy = Optional.empty();
    this.heading = Optional.empty();
    this.speed = Optional.empty();
  }

  /**
   * Sets every field at once and treats a null Optional as empty. Each set flag is taken from
   * whether its Optional holds a value, so an empty Optional passed here always means the key is
   * left out, never written as null.
   */
  GeolocationCoordinates(
      Number latitude,
      Number longitude,
      Optional<Number> accuracy,
      Optional<Number> altitude,
      Optional<Number> altitudeAccuracy,
      Optional<Number> heading,
      Optional<Number> speed) {
    if (latitude != null
        && (!(latitude.doubleValue() >= -90.0)
        || !(latitude.doubleValue() <= 90.0))) {
      throw new BiDiException("latitude must be >= -90 and <= 90, got: " + latitude);
    }
    this.latitude = Objects.requireNonNull(latitude, "latitude is required");
    if (longitude != null
        && (!(longitude.doubleValue() >= -180.0)
        || !(longitude.doubleValue() <= 180.0))) {
      throw new BiDiException("longitude must be >= -180 and <= 180, got: " + longitude);
    }
    this.longitude = Objects.requireNonNull(longitude, "longitude is required");
    if (accuracy != null && accuracy.isPresent() && !(accuracy.get().doubleValue() >= 0.0)) {
      throw new BiDiException("accuracy must be >= 0, got: " + accuracy.get());
    }
    this.accuracy = accuracy != null ? accuracy : Optional.empty();
    this.altitude = altitude != null ? altitude : Optional.empty();
    this.altitudeSet = this.altitude.isPresent();
    if (altitudeAccuracy != null
        && altitudeAccuracy.isPresent()
        && !(altitudeAccuracy.get().doubleValue() >= 0.0)) {
      throw new BiDiException("altitudeAccuracy must be >= 0, got: " + altitudeAccuracy.get());
    }
    this.altitudeAccuracy = altitudeAccuracy != null ? altitudeAccuracy : Optional.empty();
    this.altitudeAccuracySet = this.altitudeAccuracy.isPresent();
    // Heading allows 0 up to but not including 360: 359.9 passes and 360 throws.
    if (heading != null
        && heading.isPresent()
        && (!(heading.get().doubleValue() >= 0.0)
        || !(heading.get().doubleValue() < 360.0))) {
      throw new BiDiException("heading must be >= 0 and < 360, got: " + heading.get());
    }
    this.heading = heading != null ? heading : Optional.empty();
    this.headingSet = this.heading.isPresent();
    if (speed != null && speed.isPresent() && !(speed.get().doubleValue() >= 0.0)) {
      throw new BiDiException("speed must be >= 0, got: " + speed.get());
    }
    this.speed = speed != null ? speed : Optional.empty();
    this.speedSet = this.speed.isPresent();
  }

  /**
   * Passing null clears accuracy, and toMap then drops the key, because accuracy has no set flag.
   */
  public GeolocationCoordinates setAccuracy(Number accuracy) {
    if (accuracy != null && !(accuracy.doubleValue() >= 0.0)) {
      throw new BiDiException("accuracy must be >= 0, got: " + accuracy);
    }
    this.accuracy = Optional.ofNullable(accuracy);
    return this;
  }

  /**
   * Altitude takes any Number with no range check. Calling this with null still sets the flag, so
   * toMap writes altitude with a null value.
   */
  public GeolocationCoordinates setAltitude(Number altitude) {
    this.altitude = Optional.ofNullable(altitude);
    this.altitudeSet = true;
    return this;
  }

  public GeolocationCoordinates setAltitudeAccuracy(Number altitudeAccuracy) {
    if (altitudeAccuracy != null && !(altitudeAccuracy.doubleValue() >= 0.0)) {
      throw new BiDiException("altitudeAccuracy must be >= 0, got: " + altitudeAccuracy);
    }
    this.altitudeAccuracy = Optional.ofNullable(altitudeAccuracy);
    this.altitudeAccuracySet = true;
    return this;
  }

  public GeolocationCoordinates setHeading(Number heading) {
    if (heading != null
        && (!(heading.doubleValue() >= 0.0)
        || !(heading.doubleValue() < 360.0))) {
      throw new BiDiException("heading must be >= 0 and < 360, got: " + heading);
    }
    this.heading = Optional.ofNullable(heading);
    this.headingSet = true;
    return this;
  }

  public GeolocationCoordinates setSpeed(Number speed) {
    if (speed != null && !(speed.doubleValue() >= 0.0)) {
      throw new BiDiException("speed must be >= 0, got: " + speed);
    }
    this.speed = Optional.ofNullable(speed);
    this.speedSet = true;
    return this;
  }

  public Number getLatitude() {
    return latitude;
  }

  public Number getLongitude() {
    return longitude;
  }

  public Optional<Number> getAccuracy() {
    return accuracy;
  }

  public Optional<Number> getAltitude() {
    return altitude;
  }

  public Optional<Number> getAltitudeAccuracy() {
    return altitudeAccuracy;
  }

  public Optional<Number> getHeading() {
    return heading;
  }

  public Optional<Number> getSpeed() {
    return speed;
  }

  /**
   * Builds a fresh LinkedHashMap on each call, so keys come out in field order, then wraps it
   * read-only. Example: after only setHeading(null), the result holds latitude, longitude and
   * heading, with heading mapped to null.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("latitude", this.latitude);
    map.put("longitude", this.longitude);
    accuracy.ifPresent(v -> map.put("accuracy", v));
    if (this.altitudeSet) {
      map.put("altitude", this.altitude.isPresent() ? this.altitude.get() : null);
    }
    if (this.altitudeAccuracySet) {
      map.put(
          "altitudeAccuracy",
          this.altitudeAccuracy.isPresent() ? this.altitudeAccuracy.get() : null);
    }
    if (this.headingSet) {
      map.put("heading", this.heading.isPresent() ? this.heading.get() : null);
    }
    if (this.speedSet) {
      map.put("speed", this.speed.isPresent() ? this.speed.get() : null);
    }
    return Collections.unmodifiableMap(map);
  }
}
