/*
 * Script effect that opens a browser of the given type and registers it under the given name
 * through GWebDriver.create.
 */
package com.lanrevio.GameBuSK.effects;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import com.lanrevio.GameBuSK.exceptions.AlreadyExistsException;
import com.lanrevio.GameBuSK.types.BrowserType;

import org.bukkit.event.Event;

/**
 * "open %browsertype% [browser] named %string%": opens a browser under a new name.
 */
public class EffOpenBrowser extends Effect {
	private Expression<BrowserType> type;
	private Expression<String> name;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		type = (Expression<BrowserType>) expr[0];
		name = (Expression<String>) expr[1];
		return true;
	}
	public String toString(Event e, boolean b) {
		return "open " + type.toString(e, b) + " browser named " + name.toString(e, b);
	}
	@Override
	protected void execute(Event e) {
		try {
			// Both expressions are read at run time; the new browser is kept in GWebDriver's
			// registry rather than here.
			GWebDriver.create(type.getSingle(e), name.getSingle(e));
		} catch (AlreadyExistsException x) {
			// A name already in use opens no browser; the message is printed and the script
			// carries on.
			System.out.println("[SEVERE]: " + x.getMessage());
		}
	}
}
