/*
 * Registers two patterns for one property; init keeps whether the second was matched, and check
 * treats a null value as false, negated or not.
 */
package ch.njol.skript.conditions.base;

import org.bukkit.event.Event;

import ch.njol.skript.Skript;
import ch.njol.skript.lang.Condition;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

/**
 * Stand-in for Skript's "&lt;value&gt; is &lt;property&gt;" condition base: the second pattern
 * is the negated one.
 */
public abstract class PropertyCondition<T> extends Condition {

    private Expression<? extends T> expr;
    private boolean negated;

    public static void register(Class<? extends Condition> c, String property, String type) {
        Skript.registerCondition(c, "%" + type + "% (is|are) " + property, "%" + type + "% (isn't|is not|aren't|are not) " + property);
    }

    public abstract boolean check(T t);

    protected abstract String getPropertyName();

    @Override
    @SuppressWarnings("unchecked")
    public boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult) {
        expr = (Expression<? extends T>) exprs[0];
        negated = matchedPattern == 1;
        return true;
    }

    @Override
    public boolean check(Event e) {
        T value = expr.getSingle(e);
        return value != null && check(value) != negated;
    }

    @Override
    public String toString(Event e, boolean debug) {
        return expr.toString(e, debug) + (negated ? " is not " : " is ") + getPropertyName();
    }
}
