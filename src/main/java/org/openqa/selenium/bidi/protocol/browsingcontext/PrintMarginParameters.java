/*
 * Holds the four optional page margins for a print request, each either absent or a non-negative
 * number. Values come in through the chained setters or the package-private Optional constructor,
 * and both reject a negative value before storing it. toMap then writes only the margins that are
 * present, always in the order bottom, left, right, top.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class PrintMarginParameters {

  /**
   * After construction no margin field is null; an empty Optional means toMap leaves that key out.
   */
  private Optional<Number> bottom;
  private Optional<Number> left;
  private Optional<Number> right;
  private Optional<Number> top;

  public PrintMarginParameters() {
    this.bottom = Optional.empty();
    this.left = Optional.empty();
    this.right = Optional.empty();
    this.top = Optional.empty();
  }

  /**
   * A null Optional is treated like an empty one. Each margin is checked and then assigned, in the
   * order bottom, left, right, top, so the first bad one throws and no instance is produced. The
   * test is written as !(v >= 0) so that NaN, which fails every comparison, is rejected too; for
   * example both -0.5 and Double.NaN throw.
   */
  PrintMarginParameters(
    Optional<Number> bottom, Optional<Number> left, Optional<Number> right, Optional<Number> top) {
    if (bottom != null && bottom.isPresent() && !(bottom.get().doubleValue() >= 0)) {
      throw new BiDiException("bottom must be >= 0, got: " + bottom.get());
    }
    this.bottom = bottom != null ? bottom : Optional.empty();
    if (left != null && left.isPresent() && !(left.get().doubleValue() >= 0)) {
      throw new BiDiException("left must be >= 0, got: " + left.get());
    }
    this.left = left != null ? left : Optional.empty();
    if (right != null && right.isPresent() && !(right.get().doubleValue() >= 0)) {
      throw new BiDiException("right must be >= 0, got: " + right.get());
    }
    this.right = right != null ? right : Optional.empty();
    if (top != null && top.isPresent() && !(top.get().doubleValue() >= 0)) {
      throw new BiDiException("top must be >= 0, got: " + top.get());
    }
    this.top = top != null ? top : Optional.empty();
  }

  /**
   * Null clears the margin so toMap omits it. A negative value throws before the assignment, so
   * the previous value stays in place. It returns this so calls can be chained, and the other
   * three setters behave the same way.
   */
  public PrintMarginParameters setBottom(Number bottom) {
    if (bottom != null && !(bottom.doubleValue() >= 0)) {
      throw new BiDiException("bottom must be >= 0, got: " + bottom);
    }
    this.bottom = Optional.ofNullable(bottom);
    return this;
  }

  public PrintMarginParameters setLeft(Number left) {
    if (left != null && !(left.doubleValue() >= 0)) {
      throw new BiDiException("left must be >= 0, got: " + left);
    }
    this.left = Optional.ofNullable(left);
    return this;
  }

  public PrintMarginParameters setRight(Number right) {
    if (right != null && !(right.doubleValue() >= 0)) {
      throw new BiDiException("right must be >= 0, got: " + right);
    }
    this.right = Optional.ofNullable(right);
    return this;
  }

  public PrintMarginParameters setTop(Number top) {
    if (top != null && !(top.doubleValue() >= 0)) {
      throw new BiDiException("top must be >= 0, got: " + top);
    }
    this.top = Optional.ofNullable(top);
    return this;
  }

  /**
   * Returns the stored Optional itself, which is never null.
   */
  public Optional<Number> getBottom() {
    return bottom;
  }

  public Optional<Number> getLeft() {
    return left;
  }

  public Optional<Number> getRight() {
    return right;
  }

  public Optional<Number> getTop() {
    return top;
  }

  /**
   * Builds a fresh insertion-ordered map on each call and wraps it read-only. For example, with
   * only left 10 and top 5 set the result is {left=10, top=5}, and a default instance gives an
   * empty map.
   */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    this.bottom.ifPresent(v -> map.put("bottom", v));
    this.left.ifPresent(v -> map.put("left", v));
    this.right.ifPresent(v -> map.put("right", v));
    this.top.ifPresent(v -> map.put("top", v));
    return Collections.unmodifiableMap(map);
  }
}
