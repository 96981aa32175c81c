package ch.njol.skript.lang;

import org.bukkit.event.Event;

/**
 * Stand-in for Skript's effect: a script line that does something.
 */
public abstract class Effect implements SyntaxElement {

    protected abstract void execute(Event e);

    /** Runs the effect; the host calls it. */
    public boolean run(Event e) {
        execute(e);
        return true;
    }
}
