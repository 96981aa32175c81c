package ch.njol.skript.lang;

import org.bukkit.event.Event;

import ch.njol.util.Kleenean;

/**
 * Stand-in for what Skript's effects, conditions and expressions share: they take the matched
 * pattern's slots in init and describe themselves.
 */
public interface SyntaxElement {

    boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult);

    String toString(Event e, boolean debug);
}
