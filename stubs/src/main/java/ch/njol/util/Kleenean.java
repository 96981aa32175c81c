package ch.njol.util;

/**
 * Stand-in for Skript's three-valued logic type.
 */
public enum Kleenean {
    FALSE, UNKNOWN, TRUE
}
