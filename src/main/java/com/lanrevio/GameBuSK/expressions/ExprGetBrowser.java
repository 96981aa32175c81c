/*
 * Script expression that looks up an open browser by name in GWebDriver's registry.
 */
package com.lanrevio.GameBuSK.expressions;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.util.SimpleExpression;
import ch.njol.util.Kleenean;

import com.lanrevio.GameBuSK.effects.GWebDriver;

import org.bukkit.event.Event;

/**
 * "browser named %string%": the open browser of that name (none if there is none).
 */
public class ExprGetBrowser extends SimpleExpression<GWebDriver> {
	private Expression<String> name;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		name = (Expression<String>) expr[0];
		return true;
	}
	@Override
	protected GWebDriver[] get(Event e) {
		// The name is read when the expression is evaluated, so a browser stopped earlier is no
		// longer found.
		GWebDriver browser = GWebDriver.getWindow(name.getSingle(e));
		// An unknown name gives an empty result instead of a null entry.
		return browser == null ? new GWebDriver[0] : new GWebDriver[] {browser};
	}
	public boolean isSingle() {
		return true;
	}
	public Class<? extends GWebDriver> getReturnType() {
		return GWebDriver.class;
	}
	public String toString(Event e, boolean b) {
		return "browser named " + name.toString(e, b);
	}
}
