package ch.njol.skript.lang;

/**
 * Stand-in for Skript's kinds of expressions.
 */
public enum ExpressionType {
    SIMPLE, PROPERTY
}
