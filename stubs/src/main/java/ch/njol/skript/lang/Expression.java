package ch.njol.skript.lang;

import org.bukkit.event.Event;

/**
 * Stand-in for Skript's expression: a value, or several, of a type.
 */
public interface Expression<T> extends SyntaxElement {

    T getSingle(Event e);

    T[] getArray(Event e);

    boolean isSingle();

    Class<? extends T> getReturnType();
}
