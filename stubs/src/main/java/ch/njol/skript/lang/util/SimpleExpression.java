package ch.njol.skript.lang.util;

import org.bukkit.event.Event;

import ch.njol.skript.lang.Expression;

/**
 * Stand-in for Skript's expression base: subclasses compute their values in get.
 */
public abstract class SimpleExpression<T> implements Expression<T> {

    protected abstract T[] get(Event e);

    @Override
    public T getSingle(Event e) {
        T[] values = get(e);
        // When get returns several values this stub gives the first, whereas Skript's getSingle
        // throws.
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public T[] getArray(Event e) {
        return get(e);
    }

    @Override
    public String toString() {
        return toString(null, false);
    }
}
