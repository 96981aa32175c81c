/*
 * Static argument checks that throw IllegalArgumentException, so a caller can run several in a row
 * and stop at the first failure.
 */
package org.misatra.systems.views.utils;

import java.util.regex.Pattern;

/**
 * Checks of settings values; each throws with its message when the value fails.
 */
public class Validate {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String value, String message) {
        // isBlank also rejects text made only of spaces or tabs.
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isValidEmail(String email) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new IllegalArgumentException("Email is not valid!");
        }
    }
}
