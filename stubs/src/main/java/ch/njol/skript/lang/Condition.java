package ch.njol.skript.lang;

import org.bukkit.event.Event;

/**
 * Stand-in for Skript's condition: a script line that is true or false.
 */
public abstract class Condition implements SyntaxElement {

    public abstract boolean check(Event e);
}
