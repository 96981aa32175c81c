/*
 * Holds one size value and rejects at construction any size below 0 or above 9007199254740991 with
 * BiDiException, so getSize always returns a value in that range.
 */
package org.openqa.selenium.bidi.protocol.network;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.json.WarnOnUnknownFields;

/** Size information about the content of a response. */
@Beta
@WarnOnUnknownFields
@ApiStatus.Internal
public class ResponseContent {
  private final long size;

  public ResponseContent(long size) {
    if (size < 0 || size > 9007199254740991L) {
      throw new BiDiException("size must be >= 0 and <= 9007199254740991, got: " + size);
    }
    this.size = size;
  }

  public long getSize() {
    return this.size;
  }
}
