/*
 * Immutable record of an exception raised by a script. The constructor checks that line and column
 * lie between 0 and 9007199254740991 inclusive and rejects null for the exception value, the stack
 * trace and the text; the getters return the stored values unchanged.
 */
package org.openqa.selenium.bidi.protocol.script;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

/**
 * Details of an exception thrown in the executed script.
 */
@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class ExceptionDetails {

  private final long columnNumber;
  private final RemoteValue exception;
  private final long lineNumber;
  private final StackTrace stackTrace;
  private final String text;

  public ExceptionDetails(long columnNumber, RemoteValue exception, long lineNumber,
      StackTrace stackTrace, String text) {
    // Both bounds are inclusive, so 0 passes and -1 throws BiDiException before any field is
    // assigned.
    if (columnNumber < 0 || columnNumber > 9_007_199_254_740_991L) {
      throw new BiDiException(
          "columnNumber must be >= 0 and <= 9007199254740991, got: " + columnNumber);
    }
    this.columnNumber = columnNumber;
    // requireNonNull throws NullPointerException rather than BiDiException, so the exception type
    // a caller sees depends on which argument is wrong.
    this.exception = Objects.requireNonNull(exception, "exception is required");
    if (lineNumber < 0 || lineNumber > 9_007_199_254_740_991L) {
      throw new BiDiException(
          "lineNumber must be >= 0 and <= 9007199254740991, got: " + lineNumber);
    }
    this.lineNumber = lineNumber;
    this.stackTrace = Objects.requireNonNull(stackTrace, "stackTrace is required");
    this.text = Objects.requireNonNull(text, "text is required");
  }

  public long getColumnNumber() {
    return columnNumber;
  }

  public RemoteValue getException() {
    return exception;
  }

  public long getLineNumber() {
    return lineNumber;
  }

  public StackTrace getStackTrace() {
    return stackTrace;
  }

  public String getText() {
    return text;
  }
}
