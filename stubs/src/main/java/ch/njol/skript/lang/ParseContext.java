package ch.njol.skript.lang;

/**
 * Stand-in for Skript's parse contexts: script lines are parsed in the default one.
 */
public enum ParseContext {
    DEFAULT
}
