/*
 * Lists the two values, chrome and content, that appear under "moz:scope"; fromJson maps a string
 * to a constant and toWireValue gives the string back.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public enum MozScope {
    CHROME("chrome"),
    CONTENT("content");
    private final String value;

    MozScope(String value) {
        this.value = value;
    }

    /**
     * Null or any string other than "chrome" or "content" throws BiDiException, and the match is
     * case-sensitive.
     */
    public static MozScope fromJson(String value) {
        for (MozScope e : MozScope.values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        throw new BiDiException("Unknown MozScope value: " + value);
    }

    public Object toWireValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
