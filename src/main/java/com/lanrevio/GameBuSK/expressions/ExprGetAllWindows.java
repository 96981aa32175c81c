/*
 * Script expression that lists the names of all open browsers, in the order they were opened.
 */
package com.lanrevio.GameBuSK.expressions;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.util.SimpleExpression;
import ch.njol.util.Kleenean;

import com.lanrevio.GameBuSK.effects.GWebDriver;

import org.bukkit.event.Event;

/**
 * "all browsers": the names of the open browsers.
 */
public class ExprGetAllWindows extends SimpleExpression<String> {
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		return true;
	}
	@Override
	protected String[] get(Event e) {
		// Copies the names into a new array, so browsers opened or stopped later do not change the
		// result.
		return GWebDriver.GWebDrivers.keySet().toArray(new String[0]);
	}
	public boolean isSingle() {
		// Returns every name, so the result is a list and not a single value.
		return false;
	}
	public Class<? extends String> getReturnType() {
		return String.class;
	}
	public String toString(Event e, boolean b) {
		return "all browsers";
	}
}
