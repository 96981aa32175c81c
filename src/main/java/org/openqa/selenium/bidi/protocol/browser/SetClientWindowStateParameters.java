/*
 * Models the parameters for changing a client window's state as two shapes behind one interface.
 * One is a named state (fullscreen, maximized or minimized); the other is a "normal" state that
 * may carry a size and position. fromMap picks the shape by the "state" entry, and each shape's
 * toMap turns it back into an ordered, read-only map. The named shape is immutable. The rect shape
 * fixes its window id and state at construction and lets the four bounds be set later through
 * chained setters.
 */
package org.openqa.selenium.bidi.protocol.browser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.ConverterFunctions;

@Beta
@ApiStatus.Internal
public interface SetClientWindowStateParameters {
  /**
   * Both implementations return an unmodifiable map whose keys keep insertion order.
   */
  Map<String, Object> toMap();

  /**
   * Only the exact string "normal" selects ClientWindowRectState. Every other value, including an
   * absent "state" key or a non-string, goes to the ClientWindowNamedState converter. For example,
   * {"clientWindow":"w1","state":"minimized"} takes the named path.
   */
  static SetClientWindowStateParameters fromMap(Map<String, Object> map) {
    Object discriminator = map.get("state");
    if ("normal".equals(discriminator)) {
      return ConverterFunctions.fromMap(SetClientWindowStateParameters.ClientWindowRectState.class)
          .apply(map);
    } else {
      return ConverterFunctions.fromMap(SetClientWindowStateParameters.ClientWindowNamedState.class)
          .apply(map);
    }
  }

  private static SetClientWindowStateParameters fromJson(Map<String, Object> map) {
    return fromMap(map);
  }

  /**
   * Carries a window id plus one of three named states; both are required and fixed at
   * construction.
   */
  class ClientWindowNamedState implements SetClientWindowStateParameters {
    private final String clientWindow;
    private final SetClientWindowStateParameters.ClientWindowNamedState.State state;

    public ClientWindowNamedState(
        String clientWindow, SetClientWindowStateParameters.ClientWindowNamedState.State state) {
      this.clientWindow = Objects.requireNonNull(clientWindow, "clientWindow is required");
      this.state = Objects.requireNonNull(state, "state is required");
    }

    public String getClientWindow() {
      return this.clientWindow;
    }

    public SetClientWindowStateParameters.ClientWindowNamedState.State getState() {
      return this.state;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("clientWindow", this.clientWindow);
      // The enum is written as its wire string, so MINIMIZED becomes "minimized" in the map.
      map.put("state", this.state.toWireValue());
      return Collections.unmodifiableMap(map);
    }

    /**
     * Has no NORMAL constant, unlike ClientWindowInfo.State; fromMap routes "normal" to
     * ClientWindowRectState instead.
     */
    public static enum State {
      FULLSCREEN("fullscreen"),
      MAXIMIZED("maximized"),
      MINIMIZED("minimized");

      private final String value;

      private State(String value) {
        this.value = value;
      }

      /**
       * Matches the exact wire string; "normal" or any unknown value throws BiDiException.
       */
      public static SetClientWindowStateParameters.ClientWindowNamedState.State fromJson(String s) {
        for (SetClientWindowStateParameters.ClientWindowNamedState.State e : values()) {
          if (e.value.equals(s)) return e;
        }
        throw new BiDiException("Unknown State value: " + s);
      }

      public Object toWireValue() {
        return this.value;
      }

      public String toString() {
        return String.valueOf(this.value);
      }
    }
  }

  /**
   * Carries the "normal" state with an optional width, height, x and y. The state string is fixed,
   * while the bounds stay mutable.
   */
  class ClientWindowRectState implements SetClientWindowStateParameters {
    private final String clientWindow;
    private final String state;
    /**
     * Each bound is an Optional so that an unset value is left out of toMap rather than sent as
     * zero.
     */
    private Optional<Long> width;
    private Optional<Long> height;
    private Optional<Long> x;
    private Optional<Long> y;

    public ClientWindowRectState(String clientWindow, String state) {
      this.clientWindow = Objects.requireNonNull(clientWindow, "clientWindow is required");
      // Any state other than "normal", including null, is rejected with BiDiException, so getState
      // always returns "normal".
      if (!Objects.equals(state, "normal")) {
        throw new BiDiException("state must be normal, got: " + state);
      }
      this.state = Objects.requireNonNull(state, "state is required");
      this.width = Optional.empty();
      this.height = Optional.empty();
      this.x = Optional.empty();
      this.y = Optional.empty();
    }

    /**
     * In this package-private full constructor, a null Optional is treated as empty and a present
     * bound is range-checked exactly as the setters do.
     */
    ClientWindowRectState(
        String clientWindow,
        String state,
        Optional<Long> width,
        Optional<Long> height,
        Optional<Long> x,
        Optional<Long> y) {
      this.clientWindow = Objects.requireNonNull(clientWindow, "clientWindow is required");
      if (!Objects.equals(state, "normal")) {
        throw new BiDiException("state must be normal, got: " + state);
      }
      this.state = Objects.requireNonNull(state, "state is required");
      if (width != null && width.isPresent()) {
        if (width.get() < 0L || width.get() > 9007199254740991L) {
          throw new BiDiException(
              "width must be >= 0 and <= 9007199254740991, got: " + width.get());
        }
      }

      this.width = width != null ? width : Optional.empty();
      if (height != null && height.isPresent()) {
        if (height.get() < 0L || height.get() > 9007199254740991L) {
          throw new BiDiException(
              "height must be >= 0 and <= 9007199254740991, got: " + height.get());
        }
      }

      this.height = height != null ? height : Optional.empty();
      if (x != null && x.isPresent()) {
        if (x.get() < -9007199254740991L || x.get() > 9007199254740991L) {
          throw new BiDiException(
              "x must be >= -9007199254740991 and <= 9007199254740991, got: "
                  + x.get());
        }
      }

      this.x = x != null ? x : Optional.empty();
      if (y != null && y.isPresent()) {
        if (y.get() < -9007199254740991L || y.get() > 9007199254740991L) {
          throw new BiDiException(
              "y must be >= -9007199254740991 and <= 9007199254740991, got: "
                  + y.get());
        }
      }

      this.y = y != null ? y : Optional.empty();
    }

    /**
     * Passing null clears width back to empty. A value is range-checked before it is stored, so a
     * rejected value leaves the previous width untouched. Returns this for chaining, e.g. new
     * ClientWindowRectState("w1", "normal").setWidth(800L).setHeight(600L).
     */
    public SetClientWindowStateParameters.ClientWindowRectState setWidth(Long width) {
      if (width != null) {
        if (width < 0L || width > 9007199254740991L) {
          throw new BiDiException(
              "width must be >= 0 and <= 9007199254740991, got: " + width);
        }
      }

      this.width = Optional.ofNullable(width);
      return this;
    }

    public SetClientWindowStateParameters.ClientWindowRectState setHeight(Long height) {
      if (height != null) {
        if (height < 0L || height > 9007199254740991L) {
          throw new BiDiException(
              "height must be >= 0 and <= 9007199254740991, got: " + height);
        }
      }

      this.height = Optional.ofNullable(height);
      return this;
    }

    /**
     * Accepts negative positions, so setX(-20L) is stored while setWidth(-20L) would throw.
     */
    public SetClientWindowStateParameters.ClientWindowRectState setX(Long x) {
      if (x != null) {
        if (x < -9007199254740991L || x > 9007199254740991L) {
          throw new BiDiException(
              "x must be >= -9007199254740991 and <= 9007199254740991, got: " + x);
        }
      }

      this.x = Optional.ofNullable(x);
      return this;
    }

    public SetClientWindowStateParameters.ClientWindowRectState setY(Long y) {
      if (y != null) {
        if (y < -9007199254740991L || y > 9007199254740991L) {
          throw new BiDiException(
              "y must be >= -9007199254740991 and <= 9007199254740991, got: " + y);
        }
      }

      this.y = Optional.ofNullable(y);
      return this;
    }

    public String getClientWindow() {
      return this.clientWindow;
    }

    public String getState() {
      return this.state;
    }

    public Optional<Long> getWidth() {
      return this.width;
    }

    public Optional<Long> getHeight() {
      return this.height;
    }

    public Optional<Long> getX() {
      return this.x;
    }

    public Optional<Long> getY() {
      return this.y;
    }

    /**
     * Always writes clientWindow and state first, then only the bounds that are present. With just
     * width 800 set, the result is {clientWindow, state: "normal", width: 800}.
     */
    public Map<String, Object> toMap() {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("clientWindow", this.clientWindow);
      map.put("state", this.state);
      this.width.ifPresent((v) -> map.put("width", v));
      this.height.ifPresent((v) -> map.put("height", v));
      this.x.ifPresent((v) -> map.put("x", v));
      this.y.ifPresent((v) -> map.put("y", v));
      return Collections.unmodifiableMap(map);
    }
  }
}
