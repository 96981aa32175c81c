package com.lanrevio.GameBuSK.effects;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import org.bukkit.event.Event;

/**
 * "open new tab in %browser%": opens a tab in the browser and switches to it.
 */
public class EffNewTab extends Effect {
	private Expression<GWebDriver> browser;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		browser = (Expression<GWebDriver>) expr[0];
		return true;
	}
	public String toString(Event e, boolean b) {
		return "open new tab in " + browser.toString(e, b);
	}
	@Override
	protected void execute(Event e) {
		browser.getSingle(e).newTab();
	}
}
