package org.openqa.selenium.bidi.protocol.input;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

/**
 * Represents a pointer button up action.
 */
@Beta
@ApiStatus.Internal
public class PointerUpAction implements PointerSourceAction {

  /**
   * Represents the type of action.
   */
  private final String type;

  /**
   * Represents the button that was released.
   */
  private final long button;

  /**
   * Creates a new instance of PointerUpAction.
   *
   * @param type   The type of the action.
   * @param button The button that was released.
   * @throws BiDiException if the button value is out of range.
   * @throws BiDiException if the type is not "pointerUp".
   */
  public PointerUpAction(String type, long button) {
    // A null type fails here with BiDiException before requireNonNull is reached.
    if (!Objects.equals(type, "pointerUp")) {
      throw new BiDiException("type must be pointerUp, got: " + type);
    }
    this.type = Objects.requireNonNull(type, "type is required");
    // button is a primitive long, so it can never be null. It must lie in 0 through 2^53 - 1
    // inclusive, and any negative button is rejected.
    if (!(button >= 0 && button <= 9007199254740991L)) {
      throw new BiDiException("button must be >= 0 and <= 9007199254740991, got: " + button);
    }
    this.button = button;
  }

  public String getType() {
    return type;
  }

  public long getButton() {
    return button;
  }

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", this.type);
    map.put("button", this.button);
    return Collections.unmodifiableMap(map);
  }
}
