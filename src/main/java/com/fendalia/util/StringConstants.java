package com.fendalia.util;

/**
 * Marker for the classes that share the program's string constants.
 */
public interface StringConstants {
}
