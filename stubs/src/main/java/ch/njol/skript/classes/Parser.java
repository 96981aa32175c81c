package ch.njol.skript.classes;

import ch.njol.skript.lang.ParseContext;

/**
 * Stand-in for Skript's type parser: text of a script to a value (null: not one) and back.
 */
public abstract class Parser<T> {

    public abstract T parse(String s, ParseContext context);

    public abstract String toString(T o, int flags);
}
