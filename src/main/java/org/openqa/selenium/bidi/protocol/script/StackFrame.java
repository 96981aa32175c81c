/*
 * Immutable stack-frame location. The constructor checks line and column against the inclusive
 * range 0 to 9007199254740991 and requires a non-null function name and URL; the getters return
 * the stored values.
 */
package org.openqa.selenium.bidi.protocol.script;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Contains information about the stack frame.
 */

@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class StackFrame {

  private final long columnNumber;
  private final String functionName;
  private final long lineNumber;
  private final String url;

  public StackFrame(long columnNumber, String functionName, long lineNumber, String url) {
    // Numbers out of range raise BiDiException and null strings raise NullPointerException. The
    // checks run in argument order, so an invalid columnNumber is reported before a null
    // functionName.
    if (columnNumber < 0 || columnNumber > 9_007_199_254_740_991L) {
      throw new BiDiException(
          "columnNumber must be >= 0 and <= 9007199254740991, got: " + columnNumber);
    }
    this.columnNumber = columnNumber;
    this.functionName = Objects.requireNonNull(functionName, "functionName is required");
    if (lineNumber < 0 || lineNumber > 9_007_199_254_740_991L) {
      throw new BiDiException(
          "lineNumber must be >= 0 and <= 9007199254740991, got: " + lineNumber);
    }
    this.lineNumber = lineNumber;
    this.url = Objects.requireNonNull(url, "url is required");
  }

  public long getColumnNumber() {
    return columnNumber;
  }

  public String getFunctionName() {
    return functionName;
  }

  public long getLineNumber() {
    return lineNumber;
  }

  public String getUrl() {
    return url;
  }
}
