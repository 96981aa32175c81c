/*
 * Holds an immutable snapshot of one client window: an active flag, a window id, a State, and a
 * size and position. All of these are checked once in the constructor and then only read through
 * getters. The nested State enum maps each constant to its lowercase wire string and back.
 */
package org.openqa.selenium.bidi.protocol.browser;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class ClientWindowInfo {
  private final boolean active;
  private final String clientWindow;
  private final long height;
  private final ClientWindowInfo.State state;
  private final long width;
  private final long x;
  private final long y;

  public ClientWindowInfo(
      boolean active,
      String clientWindow,
      long height,
      ClientWindowInfo.State state,
      long width,
      long x,
      long y) {
    this.active = active;
    this.clientWindow = Objects.requireNonNull(clientWindow, "clientWindow is required");
    // Width and height must lie in 0..9007199254740991, which is 2^53 − 1, the largest integer a
    // double holds exactly. A height of -1 throws BiDiException before any later field is checked.
    if (height < 0L || height > 9007199254740991L) {
      throw new BiDiException(
          "height must be >= 0 and <= 9007199254740991, got: " + height);
    }
    this.height = height;
    this.state = Objects.requireNonNull(state, "state is required");
    if (width < 0L || width > 9007199254740991L) {
      throw new BiDiException(
          "width must be >= 0 and <= 9007199254740991, got: " + width);
    }
    this.width = width;
    // Unlike the size, x and y may be negative within the same magnitude bound, so a window at x =
    // -8 is accepted.
    if (x < -9007199254740991L || x > 9007199254740991L) {
      throw new BiDiException(
          "x must be >= -9007199254740991 and <= 9007199254740991, got: " + x);
    }
    this.x = x;
    if (y < -9007199254740991L || y > 9007199254740991L) {
      throw new BiDiException(
          "y must be >= -9007199254740991 and <= 9007199254740991, got: " + y);
    }
    this.y = y;
  }

  public boolean getActive() {
    return this.active;
  }

  public String getClientWindow() {
    return this.clientWindow;
  }

  public long getHeight() {
    return this.height;
  }

  public ClientWindowInfo.State getState() {
    return this.state;
  }

  public long getWidth() {
    return this.width;
  }

  public long getX() {
    return this.x;
  }

  public long getY() {
    return this.y;
  }

  public static enum State {
    FULLSCREEN("fullscreen"),
    MAXIMIZED("maximized"),
    MINIMIZED("minimized"),
    NORMAL("normal");

    private final String value;

    private State(String value) {
      this.value = value;
    }

    /**
     * Looks up by exact, case-sensitive wire string, so "maximized" yields MAXIMIZED while
     * "Maximized" or null throws BiDiException.
     */
    public static ClientWindowInfo.State fromJson(String s) {
      for (ClientWindowInfo.State e : values()) {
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
